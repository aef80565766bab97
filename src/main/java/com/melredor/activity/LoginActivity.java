/*
 * Login screen. It requires a non-blank mobile and password, shows the loading dialog and sends
 * the login request. The MSG_LOGIN reply is parsed into the shared login user, and the screen
 * finishes. A back press while logged out first starts MainActivity with the TAG_EXIT extra.
 */
package com.melredor.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.melredor.R;
import com.melredor.utils.CommonStringCallback;
import com.melredor.utils.HttpUtils;
import com.melredor.utils.StringUtils;
import com.melredor.vo.JsonMsg;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 登录：成功后保存登录用户并回到主界面
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {
    private static final int MSG_LOGIN = 1;

    @ViewInject(R.id.et_mobile)
    private EditText et_mobile;
    @ViewInject(R.id.et_password)
    private EditText et_password;

    @Event(R.id.btn_login)
    private void onLoginClick(View view) {
        String mobile = et_mobile.getText().toString();
        String password = et_password.getText().toString();
        // The mobile is checked first, so only one toast shows per attempt.
        if (StringUtils.isBlank(mobile)) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isBlank(password)) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
            return;
        }
        loadingDialog.show("登录中。。。");
        HttpUtils.getIntance().login(mobile, password, new CommonStringCallback(handler, MSG_LOGIN));
    }

    @Override
    protected void updateUI(JsonMsg message) {
        super.updateUI(message);
        if (message.what == MSG_LOGIN) {
            loadingDialog.dismiss();
            // Parses into the same User held by HBWLApplication, so every screen reading loginUser
            // sees the new login state.
            loginUser.parseLogin(message.jsonData);
            finish();
        }
    }

    /**
     * 未登录时返回即退出应用
     */
    @Override
    public void onBackPressed() {
        // A logged-in user only finishes this screen.
        if (!loginUser.isLogin()) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra(MainActivity.TAG_EXIT, true);
            startActivity(intent);
        }
        finish();
    }
}
