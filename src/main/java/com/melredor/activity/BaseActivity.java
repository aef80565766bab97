package com.melredor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.Toast;

import com.commlib.LoadingDialog;
import com.melredor.HBWLApplication;
import com.melredor.utils.StringUtils;
import com.melredor.vo.JsonMsg;
import com.melredor.vo.User;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

public class BaseActivity extends AppCompatActivity {

	/**
	 * Shared reply handler. A negative what means a request error, with the message in obj.
	 * Otherwise obj is JSON with ret_status, ret_msg and optional ret_data. Only status 1 reaches
	 * updateUI, carrying ret_data, or the whole object when ret_data is absent. A reply that does
	 * not parse dismisses the dialog and toasts "操作失败", as BaseFragment does.
	 */
	protected Handler handler = new Handler(new Handler.Callback() {

		public boolean handleMessage(Message msg) {
			if (msg.what < 0) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				Toast.makeText(BaseActivity.this, "" + msg.obj.toString(), Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject json   = new JSONObject(msg.obj.toString());
					int        status = json.getInt("ret_status");
					String     retMsg = json.getString("ret_msg");
					JSONObject jsonObject = json.optJSONObject("ret_data");
					if (null == jsonObject) {
						jsonObject = json;
					}

					if (status == 1) {
						JsonMsg jsonMsg = new JsonMsg();
						jsonMsg.what = msg.what;
						jsonMsg.jsonData = jsonObject;
						updateUI(jsonMsg);
					} else if (status == 901 || status == 1303) {// 退出登录并重新检查登录
						loginUser.logout();
						loginUser.checkLogin(BaseActivity.this, new Intent(BaseActivity.this, MainActivity.class));
					} else {
						if (loadingDialog != null) {
							loadingDialog.dismiss();
						}
						Toast.makeText(BaseActivity.this, "" + retMsg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
					Toast.makeText(BaseActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
				}
			}
			return false;
		}
	});
	protected User loginUser;
	protected LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection runs here, so subclasses must call super.onCreate before touching @ViewInject
		// fields or loginUser.
		x.view().inject(this);

		HBWLApplication application = (HBWLApplication)x.app();
		loginUser = application.getLoginUser();
		loadingDialog = new LoadingDialog(this);
	}

	protected void updateUI(JsonMsg message) {

	}

	/**
	 * 依次检查输入框，第一个空着的提示"请填写"加它的提示文字，并返回false
	 */
	protected boolean checkFilled(EditText... fields) {
		for (EditText field : fields) {
			if (StringUtils.isBlank(field.getText().toString())) {
				Toast.makeText(this, "请填写" + field.getHint(), Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		return true;
	}

}
