/*
 * Wraps an AlertDialog.Builder. The constructor sets the title and message, a negative button that
 * reports -1, and a positive button labelled with the first entry of others that reports 0. show()
 * builds and displays the dialog.
 */
package com.commlib.alertview;

import android.content.Context;
import android.support.v7.app.AlertDialog;

/**
 * 提示框：取消按钮报告-1，其他按钮从0起报告其序号
 */
public class AlertView {
    public enum Style {
        ActionSheet, Alert
    }

    public interface OnItemClickListener {
        void onItemClick(Object o, int position);
    }

    private AlertDialog.Builder builder;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, final OnItemClickListener onItemClickListener) {
        builder = new AlertDialog.Builder(context).setTitle(title).setMessage(msg);
        if (cancel != null) {
            // The listener receives this AlertView as its object argument, not the dialog.
            builder.setNegativeButton(cancel, (dialog, which) -> onItemClickListener.onItemClick(this, -1));
        }
        if (others != null && others.length > 0) {
            builder.setPositiveButton(others[0], (dialog, which) -> onItemClickListener.onItemClick(this, 0));
        }
    }

    public void show() {
        builder.show();
    }
}
