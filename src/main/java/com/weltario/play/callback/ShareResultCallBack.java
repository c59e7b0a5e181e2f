/*
 * Share outcome: success, user cancellation, or failure with an error code and message.
 */
package com.weltario.play.callback;

public interface ShareResultCallBack {
    void onSuccess();

    void onCancel();

    void onFailure(int code,String msg);
}
