/*
 * Fills the DocumentActivity screen with the settings title and one line made of "v" plus the
 * version that JPushUtil.getVersion returns.
 */
package com.melredor.activity;

import com.melredor.utils.JPushUtil;

/**
 * 系统设置：显示当前版本
 */
public class SettingActivity extends DocumentActivity {
    @Override
    protected String getDocumentTitle() {
        return "系统设置";
    }

    @Override
    protected CharSequence getDocumentText() {
        return "当前版本：v" + JPushUtil.getVersion(this);
    }
}
