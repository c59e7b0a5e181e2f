/*
 * Reports a bind attempt as success, user cancellation, or failure with code and message.
 */
package com.weltario.play.callback;

public interface BindResultCallBack {
    void onSuccess();

    void onCancel();

    void onFail(int code, String msg);
}
