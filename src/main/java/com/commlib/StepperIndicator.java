/*
 * Custom view that draws stepCount equal-width slots in a row, each with a circle and an optional
 * label. Steps up to and including currentStep are coloured blue, and the current step gets a
 * larger circle and a black label. Each setter stores its value and calls invalidate, so the next
 * draw reflects it. Height is fixed at 52dp.
 */
package com.commlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 步骤指示器：每一步一个圆点和标签，已完成和当前的步骤着色
 */
public class StepperIndicator extends View {
    private CharSequence[] labels = new CharSequence[0];
    /**
     * Number of equal-width slots the width is divided into.
     */
    private int stepCount = 2;
    private int currentStep = 0;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StepperIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setLabels(CharSequence[] labels) {
        this.labels = labels;
        invalidate();
    }

    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
        invalidate();
    }

    public int getStepCount() {
        return stepCount;
    }

    public void setCurrentStep(int currentStep) {
        this.currentStep = currentStep;
        invalidate();
    }

    public int getCurrentStep() {
        return currentStep;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Width follows the parent's measure spec; height is always 52dp, which holds circle
        // centres at 16dp and label baselines at 44dp.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), (int) (52 * density));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        // For example, a width of 600 with 3 steps gives 200px slots whose centres are at 100, 300
        // and 500.
        float step = getWidth() / (float) stepCount;
        // 标签最长五个字，字号不超过一步宽度的五分之一
        paint.setTextSize(Math.min(12 * density, step / 5));
        for (int i = 0; i < stepCount; i++) {
            float x = step * i + step / 2;
            // Radius below is 10dp for the current step and 7dp for the others.
            paint.setColor(i <= currentStep ? Color.rgb(0x25, 0xB6, 0xED) : Color.LTGRAY);
            canvas.drawCircle(x, 16 * density, (i == currentStep ? 10 : 7) * density, paint);
            paint.setColor(i == currentStep ? Color.BLACK : Color.GRAY);
            // If there are fewer labels than steps, the later steps are drawn without text.
            if (i < labels.length) {
                canvas.drawText(labels[i].toString(), x, 44 * density, paint);
            }
        }
    }
}
