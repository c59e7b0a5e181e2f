/*
 * General SDK outcome: a result Bundle, a cancellation, or a failure code with message.
 */
package com.weltario.play.callback;

import android.os.Bundle;

public interface NutsSDKCallback {
    void onSuccess(Bundle message);

    void onCancel();

    void onFail(int code, String msg);
}
