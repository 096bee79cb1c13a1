package com.wb.goog.ellentube.wbprivacypolicy;

/**
 * An interface for managing all kinds of opt ins
 * Using this will enable the app to decide which plugins to use
 */

public interface WBPrivacyOptinProtocol {

  /**
   * Get the user's opt in value for a kind of opt in
   * @param key the key for the kind of opt in we're looking for
   * @return a boolean representing the opt value
   */
  boolean getPrivacyOptIn(WBPrivacyOptinProtocolKeys key);

  /**
   * Set the user's opt in value for a kind of opt in
   * @param key the key for the kind of opt in we're saving
   * @param isOptIn a boolean representing the opt value
   */
  void setPrivacyOptIn(WBPrivacyOptinProtocolKeys key, boolean isOptIn);

  /**
   * Delegation mechanism to delegate all that is needed to. This delegate
   * receives updates on the opt ins
   * @param delegate a WBPrivacyOptinDelegate implementor
   */
  void setOptInDelegate(WBPrivacyOptinDelegate delegate);

}
