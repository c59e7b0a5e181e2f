/*
 * Payment outcome: a result Bundle, a cancel with message, or failure with code, message and extra
 * info.
 */
package com.weltario.play.callback;

import android.os.Bundle;

public interface NutsPayCallback {
    void onSuccess(Bundle message);
    void onCancel(String msg);
    void onFail(int code, String msg,String extInfo);
}
