/*
 * Turns xUtils request results into Handler messages, so each reply is handled on the handler's
 * thread under the id the caller chose.
 */
package com.melredor.utils;

import android.os.Handler;

import com.melredor.constant.Constants;

import org.xutils.common.Callback;

/**
 * 把应答文字交给handler：成功时消息号为what，请求出错时为负的错误码，obj为可读的说明
 */
public class CommonStringCallback implements Callback.CommonCallback<String> {
    private Handler handler;
    private int what;

    public CommonStringCallback(Handler handler, int what) {
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void onSuccess(String result) {
        handler.obtainMessage(what, result).sendToTarget();
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        // Also records the error in static Constants fields, overwriting any earlier error.
        Constants.err_code = Constants.ERR_WEB;
        Constants.err_desc = "网络环境异常，请重试";
        handler.obtainMessage(-Constants.ERR_WEB, Constants.err_desc).sendToTarget();
    }

    @Override
    public void onCancelled(CancelledException cex) {
    }

    @Override
    public void onFinished() {
    }
}
