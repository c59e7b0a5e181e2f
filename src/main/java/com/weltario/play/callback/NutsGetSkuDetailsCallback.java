/*
 * Returns the list of SKU details on success, or a failure code and message when the lookup fails.
 */
package com.weltario.play.callback;

import com.weltario.play.googlepay.SkuLocalDetails;

import java.util.List;

public interface NutsGetSkuDetailsCallback {
    void onSuccess(List<SkuLocalDetails> skuLocalDetails);

    void onFail(int code, String msg);
}
