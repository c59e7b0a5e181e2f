package com.weltario.play.callback;

/**
 * Answer of a yes/no dialog.
 */
public interface NutsDialogInfoCallback {

    void onResult(boolean isYes);
}
