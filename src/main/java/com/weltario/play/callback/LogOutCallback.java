package com.weltario.play.callback;

/**
 * Logout result: true once the user is logged out.
 */
public interface LogOutCallback {

    void onResult(boolean result);
}
