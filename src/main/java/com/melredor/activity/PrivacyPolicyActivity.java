/*
 * Supplies the privacy policy title and the text of string resource privacy_policy to the shared
 * DocumentActivity screen.
 */
package com.melredor.activity;

import com.melredor.R;

/**
 * 隐私政策
 */
public class PrivacyPolicyActivity extends DocumentActivity {
    @Override
    protected String getDocumentTitle() {
        return "隐私政策";
    }

    @Override
    protected CharSequence getDocumentText() {
        return getString(R.string.privacy_policy);
    }
}
