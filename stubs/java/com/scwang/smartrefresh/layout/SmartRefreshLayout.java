/* Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), not served by any registry:
 * a small working pull layout. It holds one content view; a drag down while the content is at its top
 * calls onRefresh, a drag up while it is at its end calls onLoadMore. */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static final int PULL_DISTANCE = 100;
    private OnRefreshLoadMoreListener listener;
    private float downY;
    private boolean refreshing;
    private boolean loading;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * 用view替换当前的内容
     */
    public RefreshLayout setRefreshContent(View content) {
        if (getChildCount() == 1 && getChildAt(0) == content) {
            return this;
        }
        removeAllViews();
        if (content.getParent() != null) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        // Only clears the flag so that the next pull can fire again; the library also scrolls its
        // header back, while this stub draws no header.
        refreshing = false;
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        loading = false;
        return this;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            return false;
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && pull(ev.getY() - downY) != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
            int direction = pull(ev.getY() - downY);
            if (direction > 0 && !refreshing) {
                refreshing = true;
                listener.onRefresh(this);
            } else if (direction < 0 && !loading) {
                loading = true;
                listener.onLoadMore(this);
            }
        }
        return true;
    }

    /**
     * 1：在顶部下拉过了距离；-1：在底部上拉过了距离；0：都不是
     */
    private int pull(float dy) {
        View content = getChildAt(0);
        // A fixed 100-pixel drag, with nothing drawn, decides the pull; the library moves the
        // content and its header along with the finger.
        if (dy > PULL_DISTANCE && (content == null || !content.canScrollVertically(-1))) {
            return 1;
        }
        if (dy < -PULL_DISTANCE && (content == null || !content.canScrollVertically(1))) {
            return -1;
        }
        return 0;
    }
}
