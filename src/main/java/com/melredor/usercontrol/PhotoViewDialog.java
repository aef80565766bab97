/*
 * Full-screen dialog holding one ImageView that fits the picture within the screen; show(Drawable)
 * sets the picture before showing, and tapping the image dismisses the dialog.
 */
package com.melredor.usercontrol;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * 全屏查看一张图片，点击关闭
 */
public class PhotoViewDialog extends Dialog {
    private ImageView imageView;

    public PhotoViewDialog(Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(v -> dismiss());
        setContentView(imageView);
    }

    /**
     * The same dialog can be shown again later with a different drawable.
     */
    public void show(Drawable drawable) {
        imageView.setImageDrawable(drawable);
        show();
    }
}
