/*
 * Confirms receipt of a waybill. onCreate takes the WaybillItem, onCommit sends its ID with the
 * typed code and the token, and updateUI closes the screen on the CONFIRM_GOODS reply.
 */
package com.melredor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.melredor.R;
import com.melredor.utils.CommonStringCallback;
import com.melredor.utils.HttpUtils;
import com.melredor.utils.StringUtils;
import com.melredor.vo.JsonMsg;
import com.melredor.vo.WaybillItem;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_confirm_goods)
public class ConfirmGoodsActivity extends BaseActivity {

	public static final int CONFIRM_GOODS = 1;
	@ViewInject(R.id.et_code)
	private EditText et_code;
	private WaybillItem waybillItem;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The caller must put a serializable WaybillItem under "waybill", because onCommit reads
		// its ID.
		waybillItem = (WaybillItem) getIntent().getSerializableExtra("waybill");
	}

	@Override
	protected void updateUI(JsonMsg message) {
		super.updateUI(message);
		if (message.what == CONFIRM_GOODS) {
			// The dialog shown in onCommit is dismissed here only on success; BaseActivity's
			// handler dismisses it on failure.
			loadingDialog.dismiss();
			Toast.makeText(this, "确认收货成功", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Event(R.id.btn_commit)
	private void onCommit(View view) {
		// A blank or whitespace-only code stops here, before the dialog is shown and before any
		// request is sent.
		if (StringUtils.isBlank(et_code.getText().toString())) {
			Toast.makeText(this, "请填写收货验证码", Toast.LENGTH_SHORT).show();
			return;
		}
		loadingDialog.show("提交中。。。");
		HttpUtils.getIntance().confirmGoods(waybillItem.ID, et_code.getText().toString(), loginUser.Token, new CommonStringCallback(handler, CONFIRM_GOODS));
	}

	@Event(R.id.ll_back)
	private void onBackClicked(View view) {
		finish();
	}
}
