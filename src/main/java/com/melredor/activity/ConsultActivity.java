/*
 * Sends a consultation request. onCreate fills the spinner with a single option, onConsultClick
 * sends the detail text through touSu, and updateUI closes the screen when the MSG_CONSULT reply
 * arrives.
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

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_consult)
public class ConsultActivity extends BaseActivity {

	/** 承运人 */
	public static final int ROLE_COM_HOULIER = 2;
	/** 货主 */
	public static final int ROLE_COM_CONSIGNOR = 1;
	/** 承运人 个人 */
	public static final int ROLE_IDV_HOULIER = 4;
	/** 货主 个人 */
	public static final int ROLE_IDV_CONSIGNOR = 3;
	/** 司机 */
	public static final int ROLE_DRIVER = 5;
	
	/**
	 * Request code given to CommonStringCallback and matched in updateUI.
	 */
	protected static final int MSG_CONSULT = 0;
	@ViewInject(R.id.sp_consult_per)
	private NiceSpinner sp_consult_per;
	@ViewInject(R.id.txt_content)
	private EditText txt_content;
	@ViewInject(R.id.txt_detail)
	private EditText txt_detail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ArrayList<String> dataToConsultList = new ArrayList<>();
		dataToConsultList.add("平台");
		// Both lists hold only "平台". Carrier roles (2, 4) and consignor roles (1, 3) each get one
		// list; other roles, such as driver (5), leave the spinner unset.
		if (loginUser.UserRole == ROLE_COM_HOULIER || loginUser.UserRole == ROLE_IDV_HOULIER) {
			sp_consult_per.setDataList(dataToConsultList);
		}
		ArrayList<String> dataFromConsultList = new ArrayList<>();
		dataFromConsultList.add("平台");
		if (loginUser.UserRole == ROLE_IDV_CONSIGNOR || loginUser.UserRole == ROLE_COM_CONSIGNOR) {
			sp_consult_per.setDataList(dataFromConsultList);
		}
	}

    @Event(R.id.btn_consult)
    private void onConsultClick(View view){
		Log.e("zixun   ",loginUser.UserMobile+"  "+getTouSuPer()+"   "+TimeUtils.getCurrentTimeInString()+"   "+txt_detail.getText().toString());
		// The request sends the user's ID and mobile, the current time and the detail text, plus
		// the fixed values 0, 0, "咨询" and an empty string. The spinner choice appears only in the
		// log line above.
		HttpUtils.getIntance().touSu(loginUser.Token,0,loginUser.ID,loginUser.UserMobile,0,"咨询", TimeUtils.getCurrentTimeInString(),"",txt_detail.getText().toString(),
				new CommonStringCallback(handler,MSG_CONSULT));
	}

	/**
	 * Maps spinner text: "平台" gives 1, "承运人" gives 2 and any other text, even empty, gives 3. The
	 * starting value is always overwritten.
	 */
	public int getTouSuPer() {
		int role = ROLE_COM_CONSIGNOR;
		String str = sp_consult_per.getText();
		if ("平台".equals(str)) {
			role = 1;
		} else if ("承运人".equals(str)) {
            role = 2;
        } else {
            role = 3;
        }
		return role;
	}

	@Override
	protected void updateUI(JsonMsg message) {
		super.updateUI(message);
		// No dialog is shown before this request, so the null check just guards the dismiss.
		if (message.what == MSG_CONSULT) {
			if (null != loadingDialog) {
				loadingDialog.dismiss();
			}
			
			Toast.makeText(this, "已完成咨询", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	
}
