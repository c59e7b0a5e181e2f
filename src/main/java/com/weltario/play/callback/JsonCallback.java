/*
 * Async result that carries a JSON string on success, or an error code and message.
 */
package com.weltario.play.callback;

public interface JsonCallback {
    void onSuccess(String jsonStr);
    void onFailure(int code, String msg);
}
