/*
 * Implements the update library's HttpManager by sending GET or POST requests through xUtils to
 * the app's server_url plus a relative path. Both public entry points funnel into one send method.
 * It copies the caller's parameters, adds the login token, and puts every pair in the query string
 * for GET or the form body for POST. Replies are passed back to the update callback: the body text
 * on success, the exception message on error.
 */
package com.melredor.utils;

import com.melredor.R;
import com.vector.update_app.HttpManager;

import java.util.HashMap;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 版本更新用的网络请求，地址为server_url加给定路径，带上登录令牌
 */
public class OkGoUpdateHttpUtil implements HttpManager {
    private String token;

    public OkGoUpdateHttpUtil(String token) {
        this.token = token;
    }

    @Override
    public void asyncGet(String url, Map<String, String> params, final HttpManager.Callback callBack) {
        send(url, params, false, callBack);
    }

    @Override
    public void asyncPost(String url, Map<String, String> params, final HttpManager.Callback callBack) {
        send(url, params, true, callBack);
    }

    private void send(String url, Map<String, String> params, boolean post, final HttpManager.Callback callBack) {
        // A leading slash is dropped, so "/check" and "check" both give the same server_url +
        // "check".
        RequestParams requestParams = new RequestParams(x.app().getString(R.string.server_url)
                + (url.startsWith("/") ? url.substring(1) : url));
        // The copy keeps the caller's map unchanged when the token is added; a "token" key already
        // in params is overwritten by the stored token.
        Map<String, String> all = new HashMap<>(params);
        all.put("token", token);
        for (Map.Entry<String, String> entry : all.entrySet()) {
            if (post) {
                requestParams.addBodyParameter(entry.getKey(), entry.getValue());
            } else {
                requestParams.addQueryStringParameter(entry.getKey(), entry.getValue());
            }
        }
        if (post) {
            x.http().post(requestParams, wrap(callBack));
        } else {
            x.http().get(requestParams, wrap(callBack));
        }
    }

    private org.xutils.common.Callback.CommonCallback<String> wrap(final HttpManager.Callback callBack) {
        return new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                callBack.onResponse(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // String.valueOf turns a null exception message into the text "null" instead of
                // passing null on.
                callBack.onError(String.valueOf(ex.getMessage()));
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        };
    }
}
