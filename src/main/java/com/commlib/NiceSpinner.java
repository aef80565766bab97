/*
 * TextView that opens a list dialog of its current items when clicked. Picking item i calls
 * select, which shows that item's text and then notifies the listener. Text set in the layout
 * stays until a selection replaces it.
 */
package com.commlib;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉选择：点击列出各项，选中的一项成为显示的文字；未选时显示布局里的文字
 */
public class NiceSpinner extends AppCompatTextView {
    private List<String> dataList = new ArrayList<>();
    private OnItemSelectedListener onItemSelectedListener;

    public interface OnItemSelectedListener {
        void onItemSelected(NiceSpinner spinner, int position);
    }

    public NiceSpinner(Context context) {
        this(context, null);
    }

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The item array is built from dataList at click time, so a list replaced by setDataList
        // shows on the next click.
        setOnClickListener(v -> new AlertDialog.Builder(getContext())
                .setItems(dataList.toArray(new String[0]), (dialog, which) -> select(which))
                .show());
    }

    public void setDataList(List<String> list) {
        // Copies the list, so later changes to the caller's list do not change the items.
        dataList = new ArrayList<>(list);
    }

    public List<String> getDataList() {
        // Returns the internal list itself; lookups such as indexOf see the current items.
        return dataList;
    }

    public void select(int position) {
        // The text is updated before the listener runs, so a listener reading getText sees the new
        // choice.
        setText(dataList.get(position));
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(this, position);
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    @Override
    public String getText() {
        // Narrows the return type to String so callers can compare it directly with item names.
        return super.getText().toString();
    }
}
