/*
 * Lets the user file a complaint about a waybill against either the other party or the platform.
 * onCreate fills the spinner with a target list that depends on the login role. getTouSuPer turns
 * the spinner's text into a user ID from the waybill, and the click handler sends the complaint.
 * updateUI then closes the screen when the reply tagged MSG_TOU_SU comes back.
 */
package com.melredor.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.commlib.NiceSpinner;
import com.melredor.R;
import com.melredor.utils.CommonStringCallback;
import com.melredor.utils.HttpUtils;
import com.melredor.utils.TimeUtils;
import com.melredor.vo.JsonMsg;
import com.melredor.vo.WaybillItem;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_yun_dan_tou_shu)
public class YunDanTouSuActivity extends BaseActivity {
    public static final int ROLE_COM_CONSIGNOR = 1;//企业货主
    public static final int ROLE_COM_HOULIER = 2;
    public static final int ROLE_IDV_CONSIGNOR = 3;//个人货主
    public static final int ROLE_IDV_HOULIER = 4;
    public static final int ROLE_DRIVER = 5;//承运人
    protected static final int MSG_TOU_SU = 0;
    private WaybillItem waybillItem;
    @ViewInject(R.id.txt_detail)
    private EditText txt_detail;
    @ViewInject(R.id.txt_content)
    private EditText txt_content;
    @ViewInject(R.id.sp_tousu_per)
    private NiceSpinner sp_tousu_per;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        waybillItem = (WaybillItem) getIntent().getSerializableExtra("waybillItem");
        ArrayList<String> dataset = new ArrayList<>();
        dataset.add("货主");
        dataset.add("平台");
        // Roles 2 and 4 choose between the owner and the platform, and roles 1 and 3 between the
        // carrier and the platform; role 5 or any other value leaves the spinner without a list
        // from here.
        if (loginUser.UserRole == ROLE_COM_HOULIER || loginUser.UserRole == ROLE_IDV_HOULIER) {
            sp_tousu_per.setDataList(dataset);
        }
        ArrayList<String> dataset2 = new ArrayList<>();
        dataset2.add("承运人");
        dataset2.add("平台");
        if (loginUser.UserRole == ROLE_IDV_CONSIGNOR || loginUser.UserRole == ROLE_COM_CONSIGNOR) {
            sp_tousu_per.setDataList(dataset2);
        }
    }


    /**
     * Matches the spinner text exactly: 货主 gives OwnerID, 承运人 gives CarrierID, and 平台 or any other
     * text gives 0.
     */
    public int getTouSuPer() {
        if ("货主".equals(String.valueOf(sp_tousu_per.getText()))) {
            return waybillItem.OwnerID;
        } else {
            if ("承运人".equals(String.valueOf(sp_tousu_per.getText()))) {
                return waybillItem.CarrierID;
            }
            return 0;
        }
    }

    @Override
    protected void updateUI(JsonMsg msg) {
        super.updateUI(msg);
        if (msg.what == MSG_TOU_SU) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            Toast.makeText(this, "已完成投诉", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Event(R.id.img_return)
    private void onTouSuClick(View v) {
        Log.e("tousu   ", loginUser.UserMobile + "  " + waybillItem.ConsignNumber + " " + getTouSuPer() + "   " + TimeUtils.getCurrentTimeInString() + "   " + txt_detail.getText().toString());
        // Sends the waybill ID, the user's ID and mobile, the target from getTouSuPer, the fixed
        // title 投诉 and the current time. The reference is "TY", the goods ID, three spaces and the
        // consignment number, so goods 12 and number 345 give "TY12   345".
        HttpUtils.getIntance().touSu(loginUser.Token, waybillItem.ID, loginUser.ID, loginUser.UserMobile, getTouSuPer(), "投诉", TimeUtils.getCurrentTimeInString(), "TY" + waybillItem.GoodsID + "   " + waybillItem.ConsignNumber, txt_detail.getText().toString(), new CommonStringCallback(handler, MSG_TOU_SU));
    }

    @Event(R.id.ll_back)
    private void onBackClick(View v){
        finish();
    }
}
