package com.wb.goog.ellentube.wbprivacypolicy;

/**
 * An enumerable storing opt in types, to be used in opt in protocols
 */

public enum WBPrivacyOptinProtocolKeys {
    /**
     * This string is the preferences key, so changing it loses values already stored.
     */
    DO_NOT_SELL_PERSONAL_KEY("DO_NOT_SELL_PERSONAL_KEY");

    private String stringValue;
    WBPrivacyOptinProtocolKeys(String stringValue) {
        this.stringValue = stringValue;
    }

    public String getStringValue() {
        return this.stringValue;
    }


}
