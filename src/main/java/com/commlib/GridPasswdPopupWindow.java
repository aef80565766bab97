/*
 * Builds a bottom-anchored payment popup entirely in code: an amount line, a row of six grey cells
 * and a numeric password field below them. A TextWatcher on the field drives the cells, painting
 * one dot per entered digit. Once the field holds six characters, the watcher passes the text to
 * the listener given to the constructor. show() refreshes the amount text and clears the field
 * before displaying the popup at the bottom of the given parent.
 */
package com.commlib;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 支付密码框：显示金额和六格密码，输满六位后回调inputFinish
 */
public class GridPasswdPopupWindow extends PopupWindow {

    /**
     * Receives the complete six-character text each time the field reaches full length.
     */
    public interface OnPasswordInputFinish {
        void inputFinish(String password);
    }

    private TextView tvMoney;
    private EditText etPassword;
    /**
     * The array length of six is also the completion length that afterTextChanged compares
     * against.
     */
    private TextView[] cells = new TextView[6];

    public GridPasswdPopupWindow(Activity activity, final OnPasswordInputFinish listener) {
        super(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(32, 32, 32, 32);
        tvMoney = new TextView(activity);
        tvMoney.setTextSize(20);
        root.addView(tvMoney);
        LinearLayout grid = new LinearLayout(activity);
        for (int i = 0; i < cells.length; i++) {
            cells[i] = new TextView(activity);
            cells[i].setGravity(Gravity.CENTER);
            cells[i].setBackgroundColor(Color.LTGRAY);
            // Width 0 with weight 1 splits the row evenly among the cells; the height and margins
            // are raw pixels, not dp.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 96, 1);
            lp.setMargins(4, 16, 4, 16);
            grid.addView(cells[i], lp);
        }
        root.addView(grid);
        etPassword = new EditText(activity);
        etPassword.setHint("请输入支付密码");
        etPassword.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // Capping input at six characters keeps the length from ever passing the cell count, so
        // the equality test below is the only completion case.
        etPassword.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Cell i shows a dot only while i is below the text length. For example, length 3
                // fills cells 0 to 2 and blanks 3 to 5, so deleting a digit also clears its cell.
                for (int i = 0; i < cells.length; i++) {
                    cells[i].setText(i < s.length() ? "●" : "");
                }
                // Fires again whenever an edit brings the text back to six characters, for example
                // after deleting a digit and retyping it.
                if (s.length() == cells.length) {
                    listener.inputFinish(s.toString());
                }
            }
        });
        root.addView(etPassword);
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Focusable so the EditText inside the popup can take keyboard input.
        setFocusable(true);
    }

    /**
     * 金额以分为单位
     */
    public void show(View parent, int payMoney, int couponUse) {
        // Both amounts are in fen and divided by 100.0, so payMoney 12345 shows 123.45 and
        // couponUse 50 shows 0.50.
        tvMoney.setText(String.format("支付金额：¥%.2f（优惠¥%.2f）", payMoney / 100.0, couponUse / 100.0));
        // Clearing the field runs afterTextChanged, which blanks every cell so a reopened popup
        // starts empty; length 0 does not reach the listener.
        etPassword.setText("");
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }
}
