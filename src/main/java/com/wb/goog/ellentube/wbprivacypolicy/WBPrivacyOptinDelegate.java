package com.wb.goog.ellentube.wbprivacypolicy;

/**
 * As of now this the delegate used for listening to changes in opt ins
 */

public interface WBPrivacyOptinDelegate {

    /**
     * Called after a flag is stored, with its key and new value.
     */
    void onOptInUpdate(WBPrivacyOptinProtocolKeys key, boolean isOptIn);

}
