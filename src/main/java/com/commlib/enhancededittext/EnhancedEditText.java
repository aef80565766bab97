/*
 * AppCompatEditText subclass with only the layout-inflation constructor and no added behaviour.
 */
package com.commlib.enhancededittext;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * 输入框
 */
public class EnhancedEditText extends AppCompatEditText {
    public EnhancedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
