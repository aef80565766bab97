/*
 * Shows a rating screen for one waybill and sends the user's score and remark to the server.
 * onCreate reads the WaybillItem passed under the "waybillItem" extra and labels the counterpart
 * by login role. The radio group listener keeps checkedID current, onCommitClick reads the score,
 * chosen option and free text and starts the request, and updateUI closes the screen when the
 * reply tagged MSG_PIN_JIA arrives.
 */
package com.melredor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.commlib.SimpleRatingBar;
import com.melredor.R;
import com.melredor.utils.CommonStringCallback;
import com.melredor.utils.HttpUtils;
import com.melredor.vo.JsonMsg;
import com.melredor.vo.WaybillItem;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 运单评价Activity
 */
@ContentView(R.layout.activity_ping_jia)
public class YunDanPingJiaActivity extends BaseActivity {
    protected static final int MSG_PIN_JIA = 0;

    @ViewInject(R.id.rg_pingjia_how)
    private RadioGroup radioGroup_pingjia;
    @ViewInject(R.id.et_pingjia_other)
    private EditText other;
    @ViewInject(R.id.rb_evaluatescore)
    private SimpleRatingBar rb_evaluatescore;
    private WaybillItem waybillItem;
    /**
     * Starts at the good option, so a commit without touching the group still finds a RadioButton
     * to read.
     */
    private int checkedID = R.id.rg_pingjia_good;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        waybillItem = (WaybillItem) getIntent().getSerializableExtra("waybillItem");
        // 控制评价人
        if (loginUser.UserRole == 1 || loginUser.UserRole == 3) {
            ((TextView) findViewById(R.id.tv_pingjia_who)).setText("承运人：" + waybillItem.CarrierName);
        } else if (loginUser.UserRole == 2 || loginUser.UserRole == 4) {
            ((TextView) findViewById(R.id.tv_pingjia_who)).setText("托运人：" + waybillItem.OwnerName);
        } else {
            // Any other role closes the screen; finish only schedules that, so the listener below
            // is still set.
            finish();
        }
        radioGroup_pingjia.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                checkedID = checkedId;
            }
        });
    }

    @Event(R.id.ll_back)
    private void onBackClick(View view) {
        finish();
    }

    @Event(R.id.btn_commit)
    private void onCommitClick(View view) {
        float evaluatescore = rb_evaluatescore.getRating();
        String how = (String) ((RadioButton) findViewById(checkedID)).getText();
        String other_ = String.valueOf(other.getText());
        loadingDialog.show("提交中...");
        // The remark is the option text, a space, then the free text, so a choice reading "A" with
        // an empty box sends "A " with a trailing space.
        HttpUtils.getIntance().pinJiaScore(loginUser.Token, waybillItem.ID, evaluatescore, how + " " + other_, new CommonStringCallback(handler, MSG_PIN_JIA));
    }

    @Override
    protected void updateUI(JsonMsg msg) {
        super.updateUI(msg);
        if (msg.what == MSG_PIN_JIA) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            Toast.makeText(this, "已完成评价", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
