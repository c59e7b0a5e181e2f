/*
 * Network request result: the response string on success, or an error code and message.
 */
package com.weltario.play.callback;

public interface NetCallBack {
    void onSuccess(String response);
    void onFailure(int code, String msg);
}
