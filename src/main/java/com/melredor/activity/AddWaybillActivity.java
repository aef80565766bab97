/*
 * Takes the goods id from the intent and requests the user's vehicles. When MSG_VEHICLE_LIST
 * arrives, their plate numbers fill the spinner. On commit, the shown plate is resolved to a
 * vehicle ID and addWaybill is sent with the driver mobile and quoted price as typed. The
 * MSG_ADD_WAYBILL reply closes the dialog and finishes the screen.
 */
package com.melredor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.commlib.NiceSpinner;
import com.melredor.R;
import com.melredor.utils.CommonStringCallback;
import com.melredor.utils.HttpUtils;
import com.melredor.vo.JsonMsg;
import com.melredor.vo.VehicleItem;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 接单：选择自己的车辆、司机手机号（空为自己）和报价，为货源生成运单
 */
@ContentView(R.layout.activity_add_waybill)
public class AddWaybillActivity extends BaseActivity {
    private static final int MSG_VEHICLE_LIST = 1;
    private static final int MSG_ADD_WAYBILL = 2;

    @ViewInject(R.id.sp_vehicle)
    private NiceSpinner sp_vehicle;
    @ViewInject(R.id.et_driver_mobile)
    private EditText et_driver_mobile;
    @ViewInject(R.id.et_quote_price)
    private EditText et_quote_price;

    private int goodsId;
    private List<VehicleItem> vehicleList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to -1 when the "goods_id" extra is missing; the value is sent unchanged.
        goodsId = getIntent().getIntExtra("goods_id", -1);
        // Requests page 0 with size 100, so at most the first 100 vehicles reach the spinner.
        HttpUtils.getIntance().getFullVehicleList(0, 100, loginUser.Token, new CommonStringCallback(handler, MSG_VEHICLE_LIST));
    }

    @Event(R.id.btn_commit)
    private void onCommitClick(View view) {
        int vehicleId = -1;
        // The loop has no break, so if two vehicles share a plate number, the later one's ID wins.
        for (VehicleItem item : vehicleList) {
            if (item.PlateNumber.equals(sp_vehicle.getText())) {
                vehicleId = item.ID;
            }
        }
        // -1 remains when nothing is picked or the vehicle list has not arrived yet.
        if (vehicleId < 0) {
            Toast.makeText(this, "请选择车辆", Toast.LENGTH_SHORT).show();
            return;
        }
        loadingDialog.show("提交中。。。");
        HttpUtils.getIntance().addWaybill(goodsId, vehicleId, et_driver_mobile.getText().toString(),
                et_quote_price.getText().toString(), loginUser.Token, new CommonStringCallback(handler, MSG_ADD_WAYBILL));
    }

    @Event(R.id.ll_back)
    private void onBackClick(View view) {
        finish();
    }

    @Override
    protected void updateUI(JsonMsg message) {
        super.updateUI(message);
        switch (message.what) {
            case MSG_VEHICLE_LIST:
                // Replaces the list, so commit matches plates against the latest reply.
                vehicleList = VehicleItem.parseList(message.jsonData);
                List<String> plates = new ArrayList<>();
                for (VehicleItem item : vehicleList) {
                    plates.add(item.PlateNumber);
                }
                sp_vehicle.setDataList(plates);
                break;
            case MSG_ADD_WAYBILL:
                loadingDialog.dismiss();
                Toast.makeText(this, "接单成功", Toast.LENGTH_SHORT).show();
                finish();
                break;
        }
    }
}
