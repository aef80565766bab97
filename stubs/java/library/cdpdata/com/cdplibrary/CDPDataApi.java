/* Plain stand-in for the CDP cloud identity service (library.cdpdata.com.cdplibrary), which can not be had here.
 * It does no recognition: init answers success with empty product lists; OCR answers code 10000 with
 * an empty name, ID number and address, which the user then types; the face check answers score 1.0
 * when it is given a frame, and data null with a message when not. Answers arrive on the main thread. */
package library.cdpdata.com.cdplibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import library.cdpdata.com.cdplibrary.call.CallBackListener;

public class CDPDataApi {
    private static final CDPDataApi INSTANCE = new CDPDataApi();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static CDPDataApi getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appKey, CallBackListener listener) {
        answer(listener, "{\"data\":{\"interfaceProductOne\":[],\"interfaceProductTwo\":[]},\"msg\":\"ok\"}");
    }

    public void callCardOcrGroupApi(Bitmap bitmap, CallBackListener listener) {
        answer(listener, "{\"code\":\"10000\",\"message\":\"ok\",\"data\":{\"name\":\"\",\"idcard\":\"\",\"address\":\"\"}}");
    }

    public void callImageCompareGroupApi(String name, String idCard, Bitmap bitmap, int type, CallBackListener listener) {
        answer(listener, bitmap != null ? "{\"data\":{\"score\":1.0},\"msg\":\"ok\"}"
                : "{\"data\":null,\"msg\":\"没有人像照片\"}");
    }

    private void answer(CallBackListener listener, String json) {
        main.post(() -> listener.onSuccess(json));
    }
}
