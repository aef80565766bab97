/*
 * Shows the "username" and "cardnumber" intent extras under a fixed title.
 */
package com.melredor.activity;

/**
 * 电子签章实名认证：显示传入的姓名和身份证号
 */
public class ESignShiMingRenZhengActivity extends DocumentActivity {
    @Override
    protected String getDocumentTitle() {
        return "电子签章实名认证";
    }

    @Override
    protected CharSequence getDocumentText() {
        return "姓名：" + getIntent().getStringExtra("username") + "\n身份证号：" + getIntent().getStringExtra("cardnumber");
    }
}
