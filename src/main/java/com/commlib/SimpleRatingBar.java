/*
 * Rating bar set to five stars moving in whole steps, applied after the layout attributes so it
 * overrides them.
 */
package com.commlib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * 五星评分条
 */
public class SimpleRatingBar extends RatingBar {
    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumStars(5);
        setStepSize(1);
    }
}
