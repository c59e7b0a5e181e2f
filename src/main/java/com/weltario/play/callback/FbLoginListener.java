/*
 * Sign-in listener: the signed-in user object, a cancellation, or a failure code with message.
 */
package com.weltario.play.callback;

import com.weltario.play.facebook.FacebookUser;

public interface FbLoginListener {
    void onSuccess(FacebookUser user);
    void onCancel();
    void onFailure(int code,String errMsg);
}
