/*
 * Shows a paged, pull-to-refresh list of goods sources filtered by the origin and destination
 * address selectors. Roles 1 and 3 see only their own goods and can publish, put on shelf, take
 * off shelf or edit them. Other roles see all goods and can add a waybill to goods that still have
 * cars left. onResume, onRefresh and onLoadMore send list requests through HttpUtils with a
 * CommonStringCallback tagged by a message code. Responses are handled in updateUI, which matches
 * message.what against those same codes and updates goodsList, the list the adapter reads
 * directly.
 */
package com.melredor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.commlib.NiceAddressSelector;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.melredor.R;
import com.melredor.activity.AddWaybillActivity;
import com.melredor.activity.FaBuHuoYuanActivity;
import com.melredor.usercontrol.SpacesItemDecoration;
import com.melredor.utils.CommonStringCallback;
import com.melredor.utils.HttpUtils;
import com.melredor.utils.TimeUtils;
import com.melredor.vo.GoodsItem;
import com.melredor.vo.JsonMsg;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_goods_manager)
public class GoodsManagerFragment extends BaseFragment implements OnRefreshLoadMoreListener, AdapterView.OnItemClickListener {
    /**
     * Codes handed to each CommonStringCallback and matched in updateUI against message.what. ON,
     * OFF and MODIFY only produce a toast there.
     */
    protected static final int MSG_GOODS_LIST_REFRESH = 1;
    protected static final int MSG_GOODS_LIST_LOAD_MORE = 2;
    protected static final int MSG_GOODS_ON = 3;
    protected static final int MSG_GOODS_OFF = 4;
    protected static final int MSG_GOODS_MODIFY = 5;
    protected static final int MSG_GOODS_LOAD_AGAIN = 6;
    protected static final int MSG_GOOD_LOAD_AGAIN=7;

    /**
     * Page size sent with every list request. Pages are counted from 0.
     */
    protected static final int PAGE_SIZE = 10;

    @ViewInject(R.id.nas_from)
    private NiceAddressSelector nas_from;

    @ViewInject(R.id.nas_to)
    private NiceAddressSelector nas_to;

    @ViewInject(R.id.srl_goods)
    private SmartRefreshLayout srl_goods;

    @ViewInject(R.id.lv_goods)
    private RecyclerView lv_goods;

    @ViewInject(R.id.btn_add_good)
    private TextView btn_add_good;

    private GoodsAdapter goodsAdapter;

    /**
     * Index of the last page merged into goodsList. It is reset to 0 by onResume and onRefresh,
     * and it is incremented only when a load-more response reaches updateUI.
     */
    private int pageIndex;
    /**
     * Holds the latest parsed response. Every updateUI call overwrites it, including those for
     * on/off/modify.
     */
    private List<GoodsItem> httpList;
    /**
     * Backing list read by GoodsAdapter at bind time. It must exist before the adapter is
     * attached, which is why it is created before setAdapter.
     */
    private List<GoodsItem> goodsList;
    /**
     * Placeholder that updateUI swaps into the refresh layout in place of lv_goods whenever
     * goodsList is empty.
     */
    private TextView tips_listEmpty;
    /**
     * List filter chosen in onResume from the user role and reused unchanged by onRefresh and
     * onLoadMore.
     */
    private String searchMobile;
    private int searchStatus;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.d("==============onCreateView================>");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        LogUtil.d("==============onViewCreated================>");

        // Pull-down and pull-up gestures on srl_goods call onRefresh and onLoadMore below.
        srl_goods.setOnRefreshLoadMoreListener(this);
        goodsList = new ArrayList<>();
        lv_goods.setLayoutManager(new LinearLayoutManager(getContext()));

        goodsAdapter = new GoodsAdapter();
        lv_goods.addItemDecoration(new SpacesItemDecoration(10));
        lv_goods.setAdapter(goodsAdapter);
        goodsAdapter.setOnItemClickListener(this);

        tips_listEmpty = new TextView(getContext());
        tips_listEmpty.setWidth(lv_goods.getWidth());
        tips_listEmpty.setHeight(lv_goods.getHeight());
        tips_listEmpty.setX(lv_goods.getX());
        tips_listEmpty.setY(lv_goods.getY());
        tips_listEmpty.setGravity(Gravity.CENTER);
        tips_listEmpty.setText("您当前没有货源！");

        nas_from.isClickable();

    }

    @Override
    public  void onResume(){
        super.onResume();
        // Roles 1 and 3 filter by their own mobile and may publish. Other roles send an empty
        // mobile and cannot publish. Both branches request status 0.
        if(1==loginUser.UserRole || 3==loginUser.UserRole)//如果是运单员，点击只能看到自己的货源
        {
            searchMobile = loginUser.UserMobile;
            searchStatus=0;
        btn_add_good.setVisibility(View.VISIBLE);
        }else{
            //如果是司机和客户，点击只能看到全部货源
            searchMobile="";
            searchStatus=0;
            btn_add_good.setVisibility(View.GONE);//不可发布货源
        }
        // Each resume reloads from page 0, so returning from the publish screen started by
        // onAddGood shows the current list.
        pageIndex = 0;
        HttpUtils.getIntance().getGoodsList(searchMobile, searchStatus, pageIndex, PAGE_SIZE, nas_from.getProvince(), nas_from.getCity(),nas_from.getArea(),nas_to.getProvince(), nas_to.getCity(), nas_to.getArea(), loginUser.Token, new CommonStringCallback(handler, MSG_GOODS_LIST_REFRESH));
    }

    @Event(R.id.btn_add_good)
    private void onAddGood(View view)
    {
        // Publishing requires CertificationStatus to be exactly 1. Any other value shows a toast
        // and stops.
        if (loginUser.CertificationStatus != 1) {
            Toast.makeText(getContext(),"无法发布货源，请您先实名认证",Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent=new Intent(getActivity(), FaBuHuoYuanActivity.class);
        startActivity(intent);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Asks for the next page without touching pageIndex. Example: after a refresh pageIndex is
        // 0, so this requests page 1, and updateUI raises pageIndex to 1 only once that response
        // arrives.
        HttpUtils.getIntance().getGoodsList(searchMobile,searchStatus,pageIndex + 1, PAGE_SIZE, nas_from.getProvince(), nas_from.getCity(),nas_from.getArea(),nas_to.getProvince(), nas_to.getCity(), nas_to.getArea(), loginUser.Token, new CommonStringCallback(handler, MSG_GOODS_LIST_LOAD_MORE));
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Restarts paging so the response replaces the list instead of appending to it.
        pageIndex = 0;
        HttpUtils.getIntance().getGoodsList(searchMobile,searchStatus,pageIndex, PAGE_SIZE, nas_from.getProvince(), nas_from.getCity(),nas_from.getArea(),nas_to.getProvince(), nas_to.getCity(), nas_to.getArea(), loginUser.Token, new CommonStringCallback(handler, MSG_GOODS_LIST_REFRESH));
    }

    @Override
    protected void updateUI(JsonMsg message) {
        super.updateUI(message);

        // Every response is parsed as a goods list, whatever its code. For the on/off/modify codes
        // httpList is simply left unused.
        httpList = GoodsItem.parseList(message.jsonData);
        Log.e("----------aaaas",message.jsonData.toString());

        switch (message.what) {
            // A refresh replaces the contents. A load-more appends the page and advances
            // pageIndex, then ends the matching spinner on srl_goods.
            case MSG_GOODS_LIST_REFRESH:
                goodsList.clear();
                goodsList.addAll(httpList);
                Log.e("aaas",goodsList.toString());
                srl_goods.finishRefresh();
                break;
            case MSG_GOODS_LIST_LOAD_MORE:
                goodsList.addAll(httpList);
                pageIndex++;
                srl_goods.finishLoadMore();
                break;
            case MSG_GOODS_ON:
                Toast.makeText(getActivity(), "上架成功", Toast.LENGTH_SHORT).show();
                break;
            case MSG_GOODS_OFF:
                Toast.makeText(getActivity(), "下架成功", Toast.LENGTH_SHORT).show();
                break;
            case MSG_GOODS_MODIFY:
                Toast.makeText(getActivity(), "该功能待完善", Toast.LENGTH_SHORT).show();
                break;
        }

        // The list is redrawn after every response, including the toast-only codes.
        goodsAdapter.notifyDataSetChanged();

        // The tip view is shown instead of the list when nothing is loaded. The list view is
        // restored as soon as at least one item exists.
        if (goodsList.size() == 0) {
            srl_goods.setRefreshContent(tips_listEmpty);
        } else {
            srl_goods.setRefreshContent(lv_goods);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // position is the adapter position forwarded by DefineViewHolder. The intent carries the
        // item to the publish screen and is passed to loginUser.checkLogin rather than started
        // directly.
        final GoodsItem item = goodsList.get(position);

        Intent intent=new Intent(getActivity(), FaBuHuoYuanActivity.class);
        intent.putExtra("goodsItem", item);
        loginUser.checkLogin(getActivity(),intent);

    }


    /**
     * Binds rows straight from the fragment's goodsList. Its item count therefore tracks that
     * list, and every change to it needs notifyDataSetChanged.
     */
    private class GoodsAdapter extends RecyclerView.Adapter<GoodsAdapter.DefineViewHolder> {

        class DefineViewHolder extends RecyclerView.ViewHolder {

            private final AdapterView.OnItemClickListener mListener;

            public TextView item_id;
            public TextView item_name;
            public TextView item_status;
            public TextView item_type;
            public TextView item_weight;
            public TextView item_volume;
            public TextView item_price;
            public TextView item_desc;
            public TextView item_from;
            public TextView item_time;
            public TextView item_to;
            public TextView item_consignor;
            public TextView btn_putaway;
            public TextView btn_sold_out;
            public TextView btn_update;
            public TextView btn_waybilladd;

            public LinearLayout ll_modifyorder;

            /**
             * mListener is captured when the holder is created, so setOnItemClickListener has to
             * run before the first holder is made, as onViewCreated does. A row click passes a
             * null parent, the current adapter position and the item id.
             */
            public DefineViewHolder(View itemView, AdapterView.OnItemClickListener mListener) {

                super(itemView);
                this.mListener = mListener;
                itemView.setOnClickListener(v -> mListener.onItemClick(null, v, getAdapterPosition(), getItemId()));
                item_name = itemView.findViewById(R.id.item_goods_name);
                item_status = itemView.findViewById(R.id.item_goods_status);
                item_type = itemView.findViewById(R.id.item_goods_type);
                item_weight = itemView.findViewById(R.id.item_goods_weight);
                item_price = itemView.findViewById(R.id.item_goods_price);
                item_desc = itemView.findViewById(R.id.item_goods_desc);
                item_from = itemView.findViewById(R.id.item_goods_from);
                item_time = itemView.findViewById(R.id.item_goods_time);
                item_to = itemView.findViewById(R.id.item_goods_to);
                btn_waybilladd= itemView.findViewById(R.id.btn_waybilladd);
                item_consignor = itemView.findViewById(R.id.item_consignor);
                btn_putaway = itemView.findViewById(R.id.btn_putaway);
                btn_sold_out = itemView.findViewById(R.id.btn_sold_out);
                btn_update = itemView.findViewById(R.id.btn_update);
                ll_modifyorder=itemView.findViewById(R.id.ll_modifyorder);
            }
        }

        private AdapterView.OnItemClickListener mListener;

        public void setOnItemClickListener(AdapterView.OnItemClickListener mListener) {
            this.mListener = mListener;
        }

        @Override
        public GoodsAdapter.DefineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_goods, parent, false);
            return new DefineViewHolder(view, mListener);
        }

        @Override
        public void onBindViewHolder(GoodsAdapter.DefineViewHolder holder, final int position) {
            // The item is captured as final so the button listeners below act on the goods bound
            // at this moment.
            final GoodsItem item = goodsList.get(position);

            holder.item_name.setText(item.goods_name);
            /**
             * 货源状态
             */
            holder.item_status.setText("剩余" + item.remain_car_num + "车");
            holder.item_type.setText("类型：" + item.goods_type);
            holder.item_weight.setText("重量：" + item.goods_weight + "（吨）");
            holder.item_price.setText("运费单价：" + item.price + "（元）");
            holder.item_desc.setText("货物描述：" + item.goods_desc);
            holder.item_from.setText("装货地址：" + item.getAddress(1));
            // load_time is multiplied by a long 1000 to turn seconds into milliseconds in long
            // arithmetic. For example, 1000 becomes 1000000.
            holder.item_time.setText("装货时间：" + TimeUtils.getTime(item.load_time * 1000l));
            holder.item_to.setText("目的地址：" + item.getAddress(2));
            holder.item_consignor.setText(item.username);

            //添加运单（司机）、修改运单（运单人）、货源上下架（客户）
            if(3!=loginUser.UserRole  && 1!=loginUser.UserRole  && item.remain_car_num>0)//非运单员，且有剩余车辆
            {
                holder.ll_modifyorder.setVisibility(View.GONE);
                holder.btn_waybilladd.setVisibility(View.VISIBLE);
                // Listeners are set again on every bind because recycled holders are reused for
                // different items.
                holder.btn_waybilladd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent=new Intent(getActivity(), AddWaybillActivity.class);
                        intent.putExtra("goods_id",item.id);
                        startActivity(intent);
                    }
                });

            }else{

                // Hiding the waybill button here matters because a recycled holder may have shown
                // it for a previous item.
                holder.btn_waybilladd.setVisibility(View.GONE);
                // Only the shippers (roles 1 and 3) own the goods they see here.
                holder.ll_modifyorder.setVisibility(3 == loginUser.UserRole || 1 == loginUser.UserRole ? View.VISIBLE : View.GONE);
                holder.btn_putaway.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.e("testuser","id="+item.id);

                        // getGoodsOnOff's first argument chooses the action: 0 for putting on
                        // shelf here, -1 for taking off shelf, 1 for the edit button.
                        HttpUtils.getIntance().getGoodsOnOff(0, item.id, loginUser.Token, new CommonStringCallback(handler, MSG_GOODS_ON));
                    }
                });
                holder.btn_sold_out.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) { Log.e("testuser-----xiajia","id="+item.id);
                        HttpUtils.getIntance().getGoodsOnOff(-1, item.id, loginUser.Token, new CommonStringCallback(handler, MSG_GOODS_OFF));
                    }
                });
                holder.btn_update.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Editing both opens the publish screen with the item and sends an
                        // action-1 request. Its response reaches updateUI as MSG_GOODS_MODIFY,
                        // which only shows a toast.
                        Intent intent=new Intent(getActivity(), FaBuHuoYuanActivity.class);
                        intent.putExtra("goodsItem",item);
                        startActivity(intent);

                        Log.e("testuser-----xiugai","id="+item.id);
                        HttpUtils.getIntance().getGoodsOnOff(1, item.id, loginUser.Token, new CommonStringCallback(handler, MSG_GOODS_MODIFY));
                    }
                });
            }

        }

        @Override
        public int getItemCount() {
            return goodsList.size();
        }
    }

}
