/* Plain stand-in for the SenseTime camera liveness check (com.sensetime.liveness.motion), which needs a
 * camera and a licensed SDK that can not be had here: it saves a plain frame where IntentUtils reads it
 * and returns RESULT_OK. */
package com.sensetime.liveness.motion;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;

import library.cdpdata.com.cdplibrary.util.IntentUtils;

public class MotionLivenessActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bitmap frame = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.LTGRAY);
        try (FileOutputStream out = new FileOutputStream(IntentUtils.FRAME_FILE)) {
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            setResult(RESULT_OK);
        } catch (IOException e) {
            setResult(3);
        }
        finish();
    }
}
