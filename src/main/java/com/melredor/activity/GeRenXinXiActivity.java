/*
 * Reuses DocumentActivity with a placeholder body and requests the user's info in onCreate. When
 * MSG_USER_INFO arrives, the body is replaced with name, mobile, role, ID card number, address and
 * certification state.
 */
package com.melredor.activity;

import android.os.Bundle;

import com.melredor.utils.CommonStringCallback;
import com.melredor.utils.HttpUtils;
import com.melredor.vo.JsonMsg;
import com.melredor.vo.UserInfo;

/**
 * 个人信息
 */
public class GeRenXinXiActivity extends DocumentActivity {
    private static final int MSG_USER_INFO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sent after super.onCreate has shown the placeholder text, which stays until the reply
        // arrives.
        HttpUtils.getIntance().getUserInfo(loginUser.Token, new CommonStringCallback(handler, MSG_USER_INFO));
    }

    @Override
    protected String getDocumentTitle() {
        return "个人信息";
    }

    @Override
    protected CharSequence getDocumentText() {
        return "加载中。。。";
    }

    @Override
    protected void updateUI(JsonMsg message) {
        super.updateUI(message);
        if (message.what == MSG_USER_INFO) {
            UserInfo info = UserInfo.parseUserInfo(message.jsonData);
            // The role comes from the local login user, not from the reply; the other fields come
            // from the parsed UserInfo.
            tv_content.setText("姓名：" + info.UserName + "\n手机号：" + info.UserMobile + "\n角色：" + loginUser.getUserRoleString()
                    + "\n身份证号：" + info.IdCardNumber + "\n地址：" + info.UserAddress + "\n是否认证：" + info.getIsCertification());
        }
    }
}
