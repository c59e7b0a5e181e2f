/*
 * Sign-in listener: an id and avatar URL on success, otherwise a failure code with message.
 */
package com.weltario.play.callback;

public interface GoogleLoginListener {
    void onSuccess(String id,String avatarUrl);
    void onFailure(int code,String errMsg);
}
