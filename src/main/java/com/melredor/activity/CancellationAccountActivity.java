/*
 * Cancels the user's account. The commit button sends loginOff with the token, and BaseActivity's
 * handler passes a successful reply to updateUI.
 */
package com.melredor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.melredor.R;
import com.melredor.utils.CommonStringCallback;
import com.melredor.utils.HttpUtils;
import com.melredor.vo.JsonMsg;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.activity_cancellation_account)
public class CancellationAccountActivity extends BaseActivity {

	private static final int MSG_LOG_OFF = 1;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Event(R.id.btn_commit)
	private void onCommitClick(View view){
		HttpUtils.getIntance().loginOff(loginUser.Token,new CommonStringCallback(handler,MSG_LOG_OFF));
	}

	@Event(R.id.ll_back)
	private void onBackClick(View view) {
		finish();
	}

	@Override
	protected void updateUI(JsonMsg message) {
		super.updateUI(message);
		// Only ret_status 1 replies get here. The MSG_LOG_OFF reply logs out and opens
		// LoginActivity with CLEAR_TOP, which clears activities above an existing instance. Any
		// other code shows the failure toast.
		if(message.what!=MSG_LOG_OFF){
			Toast.makeText(this, "注销失败", Toast.LENGTH_SHORT).show();
		}else{
			Log.e("asdxx","okokokok");
			loginUser.logout();
			Intent intent=new Intent();
			intent.setClass(this, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			Toast.makeText(this, "注销成功", Toast.LENGTH_SHORT).show();
		}
	}
}
