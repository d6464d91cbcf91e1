/*
 * Built-in defaults for server settings, which ServerSettings uses when the preferences hold no
 * value; there is one shared, stateless instance.
 */
package com.appbrain.proto;

public final class ConfigDefaults {
  private static final ConfigDefaults DEFAULT_INSTANCE = new ConfigDefaults();

  public static ConfigDefaults getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Returns the default of the server setting with the given key, or null.
   */
  public String getDefault(String key) {
    // "ow" is the server path of the interstitial page.
    return "ow".equals(key) ? "/interstitial" : null;
  }
}
