/*
 * Shows the carrier's drivers as a paged list. onRefresh resets to page 0 and requests it;
 * onLoadMore requests pageIndex + 1. Replies come back through updateUI: a refresh reply clears
 * the rows, and a load-more reply advances pageIndex. Each reply then appends a row of name,
 * mobile and status per driver. When no rows remain, the content is swapped for a centred tip.
 */
package com.melredor.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.melredor.R;
import com.melredor.usercontrol.SpacesItemDecoration;
import com.melredor.usercontrol.TextRowAdapter;
import com.melredor.utils.CommonStringCallback;
import com.melredor.utils.HttpUtils;
import com.melredor.vo.DriverItem;
import com.melredor.vo.JsonMsg;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 司机管理：承运人名下司机的分页列表
 */
@ContentView(R.layout.activity_list)
public class DriverManagerActivity extends BaseActivity implements OnRefreshLoadMoreListener {
    protected static final int PAGE_SIZE = 10;
    protected static final int MSG_DRIVER_LIST_REFRESH = 1;
    protected static final int MSG_DRIVER_LIST_LOAD_MORE = 2;

    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.lv_list)
    private RecyclerView lv_list;
    @ViewInject(R.id.srl_list)
    private SmartRefreshLayout srl_list;

    /**
     * Index of the last page received; it is advanced in updateUI when a load-more reply arrives,
     * not when the request is sent.
     */
    private int pageIndex;
    private TextRowAdapter adapter;
    private TextView tips_listEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tv_title.setText("司机管理");
        srl_list.setOnRefreshLoadMoreListener(this);
        lv_list.setLayoutManager(new LinearLayoutManager(this));
        lv_list.addItemDecoration(new SpacesItemDecoration(10));
        adapter = new TextRowAdapter();
        lv_list.setAdapter(adapter);
        tips_listEmpty = new TextView(this);
        tips_listEmpty.setGravity(Gravity.CENTER);
        tips_listEmpty.setText("您当前没有司机！");
        // The first load takes the same path as pull-to-refresh.
        onRefresh(srl_list);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        pageIndex = 0;
        HttpUtils.getIntance().getFullDriverList(pageIndex, PAGE_SIZE, loginUser.Token, new CommonStringCallback(handler, MSG_DRIVER_LIST_REFRESH));
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        HttpUtils.getIntance().getFullDriverList(pageIndex + 1, PAGE_SIZE, loginUser.Token, new CommonStringCallback(handler, MSG_DRIVER_LIST_LOAD_MORE));
    }

    @Event(R.id.btn_back)
    private void onBackClick(View view) {
        finish();
    }

    @Override
    protected void updateUI(JsonMsg message) {
        super.updateUI(message);
        if (message.what == MSG_DRIVER_LIST_REFRESH) {
            // Rows are cleared only when the reply arrives, so old rows stay visible while a
            // refresh is in flight.
            adapter.getRows().clear();
            srl_list.finishRefresh();
        } else if (message.what == MSG_DRIVER_LIST_LOAD_MORE) {
            // For example, after a refresh pageIndex is 0. The first load-more requests page 1 and
            // on reply sets pageIndex to 1, so the next one requests page 2.
            pageIndex++;
            srl_list.finishLoadMore();
        } else {
            // Other message codes skip row building entirely.
            return;
        }
        for (DriverItem item : DriverItem.parseList(message.jsonData)) {
            adapter.getRows().add(new String[]{item.UserName, item.UserMobile, item.getStatusString()});
        }
        adapter.notifyDataSetChanged();
        // Re-chosen after every reply: zero rows shows tips_listEmpty, otherwise the RecyclerView.
        srl_list.setRefreshContent(adapter.getItemCount() == 0 ? tips_listEmpty : lv_list);
    }
}
