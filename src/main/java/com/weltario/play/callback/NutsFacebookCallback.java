/*
 * Callback interface reporting one of three outcomes: cancel, failure with message, or success
 * with a Bundle.
 */
package com.weltario.play.callback;

import android.os.Bundle;

public interface NutsFacebookCallback {
    void onCancel();

    void onFail(String message);

    void onSuccess(Bundle result);
}
