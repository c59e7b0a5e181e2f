/*
 * Login outcome: a Bundle of result data, a user cancellation, or a failure code with message.
 */
package com.weltario.play.callback;

import android.os.Bundle;

public interface NutsLoginCallback {
    void onSuccess(Bundle message);

    void onCancel();

    void onFail(int code, String msg);
}
