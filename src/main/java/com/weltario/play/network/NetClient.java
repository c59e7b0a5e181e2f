package com.weltario.play.network;

import com.weltario.play.callback.JsonCallback;
import com.weltario.play.support.Code;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.Map;

/**
 * HTTP client of the SDK: requests go through xUtils and their replies arrive on the main thread.
 */
public class NetClient {

    private static volatile NetClient INSTANCE;

    public static NetClient getInstance() {
        if (INSTANCE == null) {
            synchronized (NetClient.class) {
                if (INSTANCE == null) {
                    INSTANCE = new NetClient();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * GET with the params as query string. The reply text goes to onSuccess; an HTTP error gives
     * its status code, any other failure Code.NET_ERROR, to onFailure.
     */
    public void clientGet(String url, Map<String, String> params, Map<String, String> headers, final JsonCallback callback) {
        request(HttpMethod.GET, url, params, headers, callback);
    }

    /**
     * POST with the params as a form body, so that passwords and card secrets stay out of URLs
     * and the logs that keep them. Replies as clientGet.
     */
    public void clientPost(String url, Map<String, String> params, Map<String, String> headers, final JsonCallback callback) {
        request(HttpMethod.POST, url, params, headers, callback);
    }

    private void request(HttpMethod method, String url, Map<String, String> params, Map<String, String> headers, final JsonCallback callback) {
        RequestParams requestParams = new RequestParams(url);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (method == HttpMethod.GET) {
                    requestParams.addQueryStringParameter(entry.getKey(), entry.getValue());
                } else {
                    requestParams.addBodyParameter(entry.getKey(), entry.getValue());
                }
            }
        }
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                requestParams.addHeader(entry.getKey(), entry.getValue());
            }
        }
        x.http().request(method, requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // An exception thrown by onSuccess itself is not a network failure.
                if (isOnCallback) {
                    ex.printStackTrace();
                    return;
                }
                int code = ex instanceof HttpException ? ((HttpException) ex).getCode() : Code.NET_ERROR;
                callback.onFailure(code, String.valueOf(ex.getMessage()));
            }

            @Override
            public void onCancelled(CancelledException cex) {
                callback.onFailure(Code.Cancel, "request cancelled");
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
