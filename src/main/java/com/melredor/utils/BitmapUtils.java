/*
 * Stamps a time and a place onto pictures and writes bitmaps to JPEG files.
 */
package com.melredor.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * 在图片副本的左下角写上时间和地点
     */
    public static Bitmap drawWaterMarker(Bitmap bitmap, String time, String address) {
        // A mutable copy is drawn on, so the input bitmap is left unchanged.
        Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(copy);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        // Text size is a thirtieth of the width but at least 12: 900 px wide gives 30, and 300 px
        // gives 12.
        paint.setTextSize(Math.max(12, copy.getWidth() / 30f));
        canvas.drawText(time, 10, copy.getHeight() - paint.getTextSize() * 2, paint);
        // With height 1200 and size 30, the time baseline sits at 1140 and the address baseline at
        // 1185, both 10 px from the left edge.
        canvas.drawText(address, 10, copy.getHeight() - paint.getTextSize() / 2, paint);
        return copy;
    }

    public static void saveAsJPG(Bitmap bitmap, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // Quality 90. Write errors are printed and not passed on, and the stream is closed
            // either way.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
