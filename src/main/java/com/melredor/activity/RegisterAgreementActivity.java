/*
 * Supplies the user agreement title and the text of string resource register_agreement to the
 * shared DocumentActivity screen.
 */
package com.melredor.activity;

import com.melredor.R;

/**
 * 用户协议
 */
public class RegisterAgreementActivity extends DocumentActivity {
    @Override
    protected String getDocumentTitle() {
        return "用户协议";
    }

    @Override
    protected CharSequence getDocumentText() {
        return getString(R.string.register_agreement);
    }
}
