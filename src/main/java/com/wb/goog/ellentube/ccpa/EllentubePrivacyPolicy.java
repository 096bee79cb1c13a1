/*
 * Keeps the user's opt-in flags in a private SharedPreferences file, caches the do-not-sell flag
 * in memory and pushes each change to a delegate. The default delegate turns the do-not-sell flag
 * into a comScore persistent label, and the constructor runs it once so analytics match the stored
 * value from startup. Callers use the static sharedInstance; a write goes to preferences first,
 * then to the cache, then to the delegate.
 */
package com.wb.goog.ellentube.ccpa;

import android.content.Context;
import android.content.SharedPreferences;

import com.comscore.Analytics;
import com.wb.goog.ellentube.MainApplication;
import com.wb.goog.ellentube.R;
import com.wb.goog.ellentube.wbprivacypolicy.WBPrivacyOptinDelegate;
import com.wb.goog.ellentube.wbprivacypolicy.WBPrivacyOptinProtocol;
import com.wb.goog.ellentube.wbprivacypolicy.WBPrivacyOptinProtocolKeys;

public class EllentubePrivacyPolicy implements WBPrivacyOptinProtocol {



    private WBPrivacyOptinDelegate delegate;
    /**
     * getPrivacyOptIn answers the do-not-sell key from this cache, so the cache must change with
     * every write of that key.
     */
    private boolean doNotSellPersonalInfo = false;
    private SharedPreferences mSettings;
    private final static String ELLENTUBE_PRIVACY_POLICIES = "ELLENTUBE_PRIVACY_POLICIES";

    /**
     * Built when the class is first loaded, so MainApplication.getContext() must already return a
     * context by then, because the constructor reads preferences at once.
     */
    public static EllentubePrivacyPolicy sharedInstance  =  new EllentubePrivacyPolicy();

    public EllentubePrivacyPolicy() {
        mSettings = MainApplication.getContext().getSharedPreferences(ELLENTUBE_PRIVACY_POLICIES, Context.MODE_PRIVATE);

        doNotSellPersonalInfo = mSettings.getBoolean(WBPrivacyOptinProtocolKeys.DO_NOT_SELL_PERSONAL_KEY.getStringValue(), false);

        //populate some objects that should receive the updates regarding changes
        this.delegate = new WBPrivacyOptinDelegate() {
            @Override
            public void onOptInUpdate(WBPrivacyOptinProtocolKeys key, boolean isOptIn) {
                if (key == WBPrivacyOptinProtocolKeys.DO_NOT_SELL_PERSONAL_KEY) {
                    String publisherId = MainApplication.getContext().getResources().getString(R.string.comscore_publisher_id);
                    // The label is set per publisher id taken from resources: do-not-sell true
                    // becomes "0" and false becomes "1".
                    Analytics.getConfiguration().getPublisherConfiguration(publisherId).setPersistentLabel("cs_ucfr", isOptIn ? "0" : "1");
                    Analytics.notifyHiddenEvent();
                }
            }
        };
        // Applies the stored value, or false on first launch, to analytics before any setter runs.
        this.delegate.onOptInUpdate(WBPrivacyOptinProtocolKeys.DO_NOT_SELL_PERSONAL_KEY, this.doNotSellPersonalInfo);
    }

    @Override
    public boolean getPrivacyOptIn(WBPrivacyOptinProtocolKeys key) {
        if (key == WBPrivacyOptinProtocolKeys.DO_NOT_SELL_PERSONAL_KEY) {
            return this.doNotSellPersonalInfo;
        }
        return mSettings.getBoolean(key.getStringValue(), false);
    }

    @Override
    public void setPrivacyOptIn(WBPrivacyOptinProtocolKeys key, boolean isOptIn) {
        // commit() writes synchronously, so getUserHasSetDoNotSell sees the key as soon as this
        // returns.
        mSettings.edit().putBoolean(key.getStringValue(), isOptIn).commit();
        this.doNotSellPersonalInfo = isOptIn;
        // After setOptInDelegate(null) the value is still saved, but the analytics label is no
        // longer updated.
        if (this.delegate != null) {
            this.delegate.onOptInUpdate(key, isOptIn);
        }
    }

    @Override
    public void setOptInDelegate(WBPrivacyOptinDelegate delegate) {
        this.delegate = delegate;
    }

    public void setDoNotSell(boolean isOptIn) {
        this.setPrivacyOptIn(WBPrivacyOptinProtocolKeys.DO_NOT_SELL_PERSONAL_KEY, isOptIn);
    }

    public boolean getDoNotSell() {
        return this.getPrivacyOptIn(WBPrivacyOptinProtocolKeys.DO_NOT_SELL_PERSONAL_KEY);
    }

    public boolean getUserHasSetDoNotSell() {
        // This checks whether the key exists, not its value, so it returns true even after the
        // user has stored false.
        return mSettings.contains(WBPrivacyOptinProtocolKeys.DO_NOT_SELL_PERSONAL_KEY.getStringValue());
    }
}
