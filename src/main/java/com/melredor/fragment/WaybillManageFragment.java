/*
 * Shows the logged-in user's waybills page by page with pull-to-refresh and load-more, and lets
 * users of role 2, 4 or 5 advance a waybill through its early statuses. Refresh resets pageIndex
 * to 0 and load-more asks for pageIndex + 1. Both replies reach updateUI, which replaces or
 * extends waybillList and then redraws. The list reloads on every onResume, so changes made in the
 * screens opened from a row show up on return. A confirm reply only triggers a fresh reload.
 */
package com.melredor.fragment;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melredor.R;
import com.melredor.activity.ConfirmGoodsActivity;
import com.melredor.activity.UnloadGoodsActivity;
import com.melredor.activity.YunDanPingJiaActivity;
import com.melredor.activity.YunDanTouSuActivity;
import com.melredor.activity.YunShuGuiJiActivity;
import com.melredor.usercontrol.SpacesItemDecoration;
import com.melredor.utils.CommonStringCallback;
import com.melredor.utils.HttpUtils;
import com.melredor.vo.JsonMsg;
import com.melredor.vo.WaybillItem;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 运单列表：按角色由服务器挑选运单；承运人和司机可推进运单状态
 */
@ContentView(R.layout.fragment_waybill_manage)
public class WaybillManageFragment extends BaseFragment implements OnRefreshLoadMoreListener {
    /**
     * These ids tag the three kinds of reply so updateUI can tell which request answered.
     */
    protected static final int MSG_WAYBILL_LIST_REFRESH = 1;
    protected static final int MSG_WAYBILL_LIST_LOAD_MORE = 2;
    protected static final int MSG_WAYBILL_CONFIRM = 3;
    /**
     * Rows requested per page.
     */
    protected static final int PAGE_SIZE = 10;

    @ViewInject(R.id.srl_waybill)
    private SmartRefreshLayout srl_waybill;
    @ViewInject(R.id.lv_waybill)
    private RecyclerView lv_waybill;

    /**
     * Index of the last page merged into waybillList: 0 after a refresh, and raised by one only
     * when a load-more reply is handled.
     */
    private int pageIndex;
    /**
     * The adapter reads this list directly by position; only updateUI changes it.
     */
    private List<WaybillItem> waybillList = new ArrayList<>();
    private WaybillAdapter waybillAdapter;
    /**
     * Built once and swapped in for the list whenever waybillList is empty.
     */
    private TextView tips_listEmpty;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        srl_waybill.setOnRefreshLoadMoreListener(this);
        lv_waybill.setLayoutManager(new LinearLayoutManager(getContext()));
        lv_waybill.addItemDecoration(new SpacesItemDecoration(10));
        waybillAdapter = new WaybillAdapter();
        lv_waybill.setAdapter(waybillAdapter);
        tips_listEmpty = new TextView(getContext());
        tips_listEmpty.setGravity(Gravity.CENTER);
        tips_listEmpty.setText("您当前没有运单！");
    }

    @Override
    public void onResume() {
        super.onResume();
        // This also runs on first show, so no separate initial load is needed.
        onRefresh(srl_waybill);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // pageIndex is reset before the reply arrives, so a load-more issued meanwhile asks for
        // page 1.
        pageIndex = 0;
        HttpUtils.getIntance().getWaybillList(pageIndex, PAGE_SIZE, loginUser.Token, new CommonStringCallback(handler, MSG_WAYBILL_LIST_REFRESH));
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // pageIndex is not advanced here, only when the reply is handled, so a failed request
        // leaves it as it was and the next attempt asks for the same page. Example: after a
        // refresh (0) this asks for page 1, the reply sets pageIndex to 1, and the next call asks
        // for page 2.
        HttpUtils.getIntance().getWaybillList(pageIndex + 1, PAGE_SIZE, loginUser.Token, new CommonStringCallback(handler, MSG_WAYBILL_LIST_LOAD_MORE));
    }

    /**
     * 承运人和司机在运单待确认到待收货之间有推进按钮
     */
    public boolean hasProgress(WaybillItem item) {
        // Status must lie from -1 to 2 inclusive: role 4 with status 2 shows the button, while
        // status 3 or role 1 hides it.
        int role = loginUser.UserRole;
        return (role == 2 || role == 4 || role == 5) && item.Status >= -1 && item.Status <= 2;
    }

    private void onProgressClick(WaybillItem item) {
        Intent intent;
        // Statuses -1 and 0 are confirmed directly on the server; 1 opens unloading; any other
        // status, which hasProgress limits to 2, opens goods confirmation.
        switch (item.Status) {
            case -1:
            case 0:
                HttpUtils.getIntance().confirmWaybill(item.ID, item.Status, loginUser.Token, new CommonStringCallback(handler, MSG_WAYBILL_CONFIRM));
                // Returns here because no screen is opened; the reply arrives as
                // MSG_WAYBILL_CONFIRM.
                return;
            case 1:
                Location location = loginUser.lastLocation;
                intent = new Intent(getActivity(), UnloadGoodsActivity.class);
                // Longitude comes first, e.g. "116.4,39.9"; an empty string is sent when no
                // location is recorded.
                intent.putExtra("waybill_address", location == null ? "" : location.getLongitude() + "," + location.getLatitude());
                break;
            default:
                intent = new Intent(getActivity(), ConfirmGoodsActivity.class);
                break;
        }
        intent.putExtra("waybill", item);
        startActivity(intent);
    }

    private void open(Class<?> cls, WaybillItem item) {
        Intent intent = new Intent(getActivity(), cls);
        // The extra key here is "waybillItem", while onProgressClick uses "waybill".
        intent.putExtra("waybillItem", item);
        // Opening goes through loginUser.checkLogin with the prepared intent rather than
        // startActivity.
        loginUser.checkLogin(getActivity(), intent);
    }

    @Override
    protected void updateUI(JsonMsg message) {
        super.updateUI(message);
        switch (message.what) {
            case MSG_WAYBILL_LIST_REFRESH:
                // A refresh replaces the whole list, so page 0 rows are not duplicated.
                waybillList.clear();
                waybillList.addAll(WaybillItem.parseList(message.jsonData));
                srl_waybill.finishRefresh();
                break;
            case MSG_WAYBILL_LIST_LOAD_MORE:
                waybillList.addAll(WaybillItem.parseList(message.jsonData));
                // Raised even when the reply yields no rows.
                pageIndex++;
                srl_waybill.finishLoadMore();
                break;
            case MSG_WAYBILL_CONFIRM:
                // Returns before redrawing; the list updates when the refresh reply arrives.
                onRefresh(srl_waybill);
                return;
        }
        // Also reached for message ids not matched above, in which case the list is redrawn
        // unchanged.
        waybillAdapter.notifyDataSetChanged();
        // Decided again on every reply, so a list that refills after being empty becomes visible
        // again.
        srl_waybill.setRefreshContent(waybillList.size() == 0 ? tips_listEmpty : lv_waybill);
    }

    /**
     * Binds waybillList entries to item_waybill views; each bind reattaches the click handlers for
     * the item at that position.
     */
    private class WaybillAdapter extends RecyclerView.Adapter<WaybillAdapter.DefineViewHolder> {

        class DefineViewHolder extends RecyclerView.ViewHolder {
            TextView tv_consign_number;
            TextView tv_goods_name;
            TextView tv_address;
            TextView tv_status;
            TextView btn_progress;
            TextView btn_evaluate;
            TextView btn_complain;
            TextView btn_track;

            DefineViewHolder(View itemView) {
                super(itemView);
                tv_consign_number = itemView.findViewById(R.id.tv_consign_number);
                tv_goods_name = itemView.findViewById(R.id.tv_goods_name);
                tv_address = itemView.findViewById(R.id.tv_address);
                tv_status = itemView.findViewById(R.id.tv_status);
                btn_progress = itemView.findViewById(R.id.btn_progress);
                btn_evaluate = itemView.findViewById(R.id.btn_evaluate);
                btn_complain = itemView.findViewById(R.id.btn_complain);
                btn_track = itemView.findViewById(R.id.btn_track);
            }
        }

        @Override
        public DefineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DefineViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_waybill, parent, false));
        }

        @Override
        public void onBindViewHolder(DefineViewHolder holder, int position) {
            // The click lambdas below capture this item, not the position, so a tap acts on the
            // waybill bound at that moment.
            final WaybillItem item = waybillList.get(position);
            holder.tv_consign_number.setText("运单号：" + item.ConsignNumber);
            holder.tv_goods_name.setText(item.GoodsName);
            holder.tv_address.setText(item.getFrom() + " → " + item.getTo());
            holder.tv_status.setText(item.getStatusString());
            // GONE also removes the button's space; its text and listener are still set but only
            // used when it is visible.
            holder.btn_progress.setVisibility(hasProgress(item) ? View.VISIBLE : View.GONE);
            holder.btn_progress.setText(item.getStatusConfirm());
            holder.btn_progress.setOnClickListener(v -> onProgressClick(item));
            holder.btn_evaluate.setOnClickListener(v -> open(YunDanPingJiaActivity.class, item));
            holder.btn_complain.setOnClickListener(v -> open(YunDanTouSuActivity.class, item));
            holder.btn_track.setOnClickListener(v -> open(YunShuGuiJiActivity.class, item));
        }

        @Override
        public int getItemCount() {
            return waybillList.size();
        }
    }
}
