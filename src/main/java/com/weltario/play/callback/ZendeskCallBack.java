/*
 * Reports that an operation completed, or that it failed with an error code and message.
 */
package com.weltario.play.callback;

/**
 * 各种操作的回调
 *
 */
public interface ZendeskCallBack {

    void onSuccess();

    void onFail(int code, String msg);
}
