/*
 * Non-cancelable dialog whose only content is a padded text line. show(String) sets that text and
 * then shows the dialog, so the caller must dismiss it.
 */
package com.commlib;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * 加载中对话框
 */
public class LoadingDialog extends Dialog {
    private TextView tvMessage;

    public LoadingDialog(Context context) {
        super(context);
        tvMessage = new TextView(context);
        tvMessage.setPadding(48, 48, 48, 48);
        setContentView(tvMessage);
        setCancelable(false);
    }

    public void show(String message) {
        tvMessage.setText(message);
        show();
    }
}
