/*
 * Lists the user's vehicles page by page, with pull-to-refresh and load-more. Page 0 is fetched on
 * every onResume and on each refresh. Load-more asks for pageIndex + 1, and pageIndex advances
 * only when that reply arrives. updateUI handles replies by message code: a refresh replaces
 * vehicleList, a load-more appends to it, and the refresh layout swaps in a text view while the
 * list is empty. Adding a vehicle requires CertificationStatus 1 before checkLogin opens
 * AddVehicleActivity.
 */
package com.melredor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.melredor.R;
import com.melredor.usercontrol.SpacesItemDecoration;
import com.melredor.utils.CommonStringCallback;
import com.melredor.utils.HttpUtils;
import com.melredor.vo.JsonMsg;
import com.melredor.vo.VehicleItem;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_vehicle_manager)
public class VehicleManagerActivity extends BaseActivity implements OnRefreshLoadMoreListener {
    /**
     * The number of vehicles requested per page, passed with every list request.
     */
    protected static final int PAGE_SIZE = 10;
    protected static final int MSG_VEHICLE_LIST_REFRESH = 1;
    protected static final int MSG_VEHICLE_LIST_LOAD_MORE = 2;

    @ViewInject(R.id.lv_vehicle)
    private RecyclerView lv_vehicle;
    @ViewInject(R.id.srl_vehicle)
    private SmartRefreshLayout srl_vehicle;

    /**
     * The last page index whose reply has been applied. It is reset to 0 by onResume and
     * onRefresh.
     */
    private int pageIndex;
    /**
     * The one list the adapter reads. updateUI fills it and the adapter keeps no copy.
     */
    private List<VehicleItem> vehicleList;
    private VehicleAdapter vehicleAdapter;
    /**
     * Holds only the most recently parsed reply before it is copied into vehicleList.
     */
    private List<VehicleItem> httpList;
    private TextView tips_listEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        srl_vehicle.setOnRefreshLoadMoreListener(this);
        vehicleList = new ArrayList<>();
        lv_vehicle.setLayoutManager(new LinearLayoutManager(this));
        vehicleAdapter = new VehicleAdapter();
        lv_vehicle.addItemDecoration(new SpacesItemDecoration(10));
        lv_vehicle.setAdapter(vehicleAdapter);
        //设置空view
        tips_listEmpty = new TextView(this);
        tips_listEmpty.setWidth(lv_vehicle.getWidth());
        tips_listEmpty.setHeight(lv_vehicle.getHeight());
        tips_listEmpty.setX(lv_vehicle.getX());
        tips_listEmpty.setY(lv_vehicle.getY());
        tips_listEmpty.setGravity(Gravity.CENTER);
        tips_listEmpty.setText("您当前没有车辆，请添加！");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the screen, for example from AddVehicleActivity, reloads the first page, so
        // a newly added vehicle can appear.
        pageIndex = 0;
        HttpUtils.getIntance().getFullVehicleList(pageIndex, PAGE_SIZE, loginUser.Token, new CommonStringCallback(handler, MSG_VEHICLE_LIST_REFRESH));
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // pageIndex is not changed here. Example: after a refresh it is 0, so this asks for page
        // 1. The reply raises it to 1, and the next load-more asks for page 2. If no reply
        // arrives, the next attempt asks for the same page again.
        HttpUtils.getIntance().getFullVehicleList(pageIndex + 1, PAGE_SIZE, loginUser.Token, new CommonStringCallback(handler,MSG_VEHICLE_LIST_LOAD_MORE));
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        pageIndex = 0;
        HttpUtils.getIntance().getFullVehicleList(pageIndex, PAGE_SIZE, loginUser.Token, new CommonStringCallback(handler, MSG_VEHICLE_LIST_REFRESH));
    }

    @Event(R.id.btn_add)
    private void onAddVehicleClick(View view) {
        // A status of 1 is the only one that allows adding. Any other value stops here with a
        // toast.
        if(loginUser.CertificationStatus != 1){//1为已实名认证
            Toast.makeText(this,"无法添加司机，请您先实名认证",Toast.LENGTH_SHORT).show();
            return;
        }
        loginUser.checkLogin(this, new Intent(this, AddVehicleActivity.class));
    }

    @Event(R.id.btn_back)
    private void onBackClick(View view) {
        finish();
    }

    @Override
    protected void updateUI(JsonMsg message) {
        super.updateUI(message);
        switch (message.what) {
            case MSG_VEHICLE_LIST_REFRESH:
                httpList = VehicleItem.parseList(message.jsonData);
                Log.e("====Car====",message.jsonData.toString());
                // Clearing before addAll makes a refresh replace the rows, where load-more appends
                // them.
                vehicleList.clear();
                vehicleList.addAll(httpList);
                srl_vehicle.finishRefresh();
                vehicleAdapter.notifyDataSetChanged();
                if (vehicleList.size() == 0) {
                    // setRefreshContent swaps what the refresh layout shows. A later reply with
                    // data swaps the RecyclerView back in.
                    srl_vehicle.setRefreshContent(tips_listEmpty);
                } else {
                    srl_vehicle.setRefreshContent(lv_vehicle);
                }
                break;
            case MSG_VEHICLE_LIST_LOAD_MORE:
                httpList = VehicleItem.parseList(message.jsonData);
                vehicleList.addAll(httpList);
                // Advanced only after a load-more reply has been applied, so pageIndex always
                // names the last page actually shown.
                pageIndex++;
                srl_vehicle.finishLoadMore();
                vehicleAdapter.notifyDataSetChanged();
                if (vehicleList.size() == 0) {
                    srl_vehicle.setRefreshContent(tips_listEmpty);
                } else {
                    srl_vehicle.setRefreshContent(lv_vehicle);
                }
                break;
        }
    }

    /**
     * Reads the outer vehicleList directly, so updateUI must call notifyDataSetChanged after every
     * change to that list.
     */
    private class VehicleAdapter extends RecyclerView.Adapter<VehicleAdapter.DefineViewHolder> {
        @Override
        public VehicleAdapter.DefineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vehicle, parent, false);
            return new DefineViewHolder(view);
        }

        @Override
        public void onBindViewHolder(VehicleAdapter.DefineViewHolder holder, int position) {
            VehicleItem item = vehicleList.get(position);
            //车牌认证，如果不是1就不显示此小图标
            holder.iv_authen.setVisibility(item.CertificationStatus != 1 ? View.INVISIBLE : View.VISIBLE);
            holder.tv_plate_number.setText(item.PlateNumber);
            // Builds the vehicle-type label from getCarTypeStr plus the length in metres. The next
            // line adds the maximum load in kilograms.
            holder.tv_car_info.setText("车型：" + item.getCarTypeStr(item.CarType) + "/" + item.CarLength + "米");
            holder.tv_max_capacity.setText("最大载重" + item.MaxCapacity + "千克");
            // Warningcontent is compared with the literal text "null". Any other text marks the
            // vehicle as failing review and shows the label in red.
            if(!(item.Warningcontent.equals("null"))){//未通过显示
                holder.tv_check.setText("审核未通过");
                holder.tv_check.setTextColor(0xffff0000);
                holder.tv_check.setVisibility(View.VISIBLE);
            }else{
                // Rows are recycled, so a row must hide the label again when its vehicle has no
                // warning.
                holder.tv_check.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return vehicleList.size();
        }

        class DefineViewHolder extends RecyclerView.ViewHolder {
            public TextView tv_check;
            public ImageView iv_header;
            public ImageView iv_authen;
            public TextView tv_car_info;
            public TextView tv_plate_number;
            public TextView tv_max_capacity;

            public DefineViewHolder(View itemView) {
                super(itemView);
                tv_check = itemView.findViewById(R.id.tv_check);
                iv_header = itemView.findViewById(R.id.iv_header);
                iv_authen = itemView.findViewById(R.id.iv_authen);
                tv_car_info = itemView.findViewById(R.id.tv_car_info);
                tv_plate_number = itemView.findViewById(R.id.tv_plate_number);
                tv_max_capacity = itemView.findViewById(R.id.tv_max_capacity);
            }
        }
    }


}
