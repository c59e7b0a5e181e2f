/*
 * Signals whether initialization succeeded, and gives an error code and message when it did not.
 */
package com.weltario.play.callback;

public interface NutsInitCallback {
    void onSuccess();
    void onFailure(int code, String msg);
}
