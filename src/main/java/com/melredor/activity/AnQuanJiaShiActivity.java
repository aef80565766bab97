/*
 * Gives DocumentActivity a fixed title and the safe-driving notice string resource as its body.
 */
package com.melredor.activity;

import com.melredor.R;

/**
 * 安全驾驶须知
 */
public class AnQuanJiaShiActivity extends DocumentActivity {
    @Override
    protected String getDocumentTitle() {
        return "安全驾驶";
    }

    @Override
    protected CharSequence getDocumentText() {
        return getString(R.string.safe_driving_notice);
    }
}
