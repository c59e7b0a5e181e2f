/*
 * Reports a bind result: failure with code and message, or success with a bound flag.
 */
package com.weltario.play.callback;

public interface BindFBCallback {

    void onFail(int errorCode, String errorMsg);

    void onSuccess(boolean binded);
}
