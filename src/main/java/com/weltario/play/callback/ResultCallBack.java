/*
 * Operation result: success with a message string, a cancellation, or a failure code and message.
 */
package com.weltario.play.callback;

/**
 * 各种操作的回调接口
 *
 */
public interface ResultCallBack {

    void onSuccess(String message);

    void onCancel();

    void onFail(int code, String msg);
}
