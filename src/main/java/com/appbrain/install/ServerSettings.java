/*
 * Reads a server setting from the SDK preferences and falls back to ConfigDefaults. For example,
 * an unset "ow" gives "/interstitial".
 */
package com.appbrain.install;

import android.content.Context;

import com.appbrain.proto.ConfigDefaults;

/**
 * The server settings: the value stored in the SDK preferences, else the default.
 */
final class ServerSettings {
  /**
   * Constructing one makes sure SdkSettings is initialised.
   */
  ServerSettings(Context context) {
    SdkSettings.init(context);
  }

  String getString(ConfigDefaults defaults, String key) {
    return SdkSettings.getInstance().getPreferences().getString(key, defaults.getDefault(key));
  }
}
