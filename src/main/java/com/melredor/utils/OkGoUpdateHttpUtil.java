package com.melredor.utils;

import com.melredor.R;
import com.vector.update_app.HttpManager;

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
        RequestParams requestParams = buildParams(url);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            requestParams.addQueryStringParameter(entry.getKey(), entry.getValue());
        }
        requestParams.addQueryStringParameter("token", token);
        x.http().get(requestParams, wrap(callBack));
    }

    @Override
    public void asyncPost(String url, Map<String, String> params, final HttpManager.Callback callBack) {
        RequestParams requestParams = buildParams(url);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            requestParams.addBodyParameter(entry.getKey(), entry.getValue());
        }
        requestParams.addBodyParameter("token", token);
        x.http().post(requestParams, wrap(callBack));
    }

    private RequestParams buildParams(String url) {
        String base = x.app().getString(R.string.server_url);
        return new RequestParams(base + (url.startsWith("/") ? url.substring(1) : url));
    }

    private org.xutils.common.Callback.CommonCallback<String> wrap(final HttpManager.Callback callBack) {
        return new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                callBack.onResponse(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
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
