/*
 * Add-vehicle form. Car type names from a VehicleItem fill the spinner. On commit, the text fields
 * and the chosen type are checked, the type name is mapped to its ID, and addVehicle is sent with
 * the user's token. The reply arrives in updateUI tagged MSG_ADD_VEHICLE, which closes the loading
 * dialog, shows a toast and finishes the screen.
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
import com.melredor.utils.StringUtils;
import com.melredor.vo.JsonMsg;
import com.melredor.vo.VehicleItem;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 添加车辆
 */
@ContentView(R.layout.activity_add_vehicle)
public class AddVehicleActivity extends BaseActivity {
    private static final int MSG_ADD_VEHICLE = 1;

    @ViewInject(R.id.et_plate_number)
    private EditText et_plate_number;
    @ViewInject(R.id.sp_car_type)
    private NiceSpinner sp_car_type;
    @ViewInject(R.id.et_car_length)
    private EditText et_car_length;
    @ViewInject(R.id.et_max_capacity)
    private EditText et_max_capacity;
    @ViewInject(R.id.et_engine_number)
    private EditText et_engine_number;
    @ViewInject(R.id.et_frame_number)
    private EditText et_frame_number;

    /**
     * Used only for its car type name and ID lists, which getCarTypeID treats as parallel lists.
     */
    private VehicleItem vehicleItem = new VehicleItem();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp_car_type.setDataList(vehicleItem.getCarTypeList());
    }

    /**
     * 选中车型的编号：getCarTypeIDList中与车型名称同一位置的一项，未选时为空串
     */
    public String getCarTypeID() {
        // For example, with names [A, B, C] and the spinner showing B, index 1 selects the second
        // ID. Empty text or text not in the list gives -1 and an empty result.
        int index = vehicleItem.getCarTypeList().indexOf(sp_car_type.getText());
        return index < 0 ? "" : vehicleItem.getCarTypeIDList().get(index);
    }

    @Event(R.id.btn_commit)
    private void onCommitClick(View view) {
        // Returns early when checkFilled reports any of these five fields as not filled.
        if (!checkFilled(et_plate_number, et_car_length, et_max_capacity, et_engine_number, et_frame_number)) {
            return;
        }
        // A blank ID means no car type has been picked yet.
        if (StringUtils.isBlank(getCarTypeID())) {
            Toast.makeText(this, "请选择车型", Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog is dismissed in updateUI only when the MSG_ADD_VEHICLE reply arrives.
        loadingDialog.show("提交中。。。");
        HttpUtils.getIntance().addVehicle(et_plate_number.getText().toString(), getCarTypeID(),
                et_car_length.getText().toString(), et_max_capacity.getText().toString(),
                et_engine_number.getText().toString(), et_frame_number.getText().toString(), loginUser.Token,
                new CommonStringCallback(handler, MSG_ADD_VEHICLE));
    }

    @Event(R.id.ll_back)
    private void onBackClick(View view) {
        finish();
    }

    @Override
    protected void updateUI(JsonMsg message) {
        super.updateUI(message);
        // Other message codes are handled only by the superclass.
        if (message.what == MSG_ADD_VEHICLE) {
            loadingDialog.dismiss();
            Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
