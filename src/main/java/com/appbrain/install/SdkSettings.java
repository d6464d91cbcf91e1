/*
 * A process-wide holder of the private preferences file. init must run before getInstance, which
 * returns null until then; later init calls keep the first instance. recordInstall increments its
 * counter under the instance's lock.
 */
package com.appbrain.install;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's preferences, "appbrain", which also hold the server settings.
 */
final class SdkSettings {
  /**
   * Tests set this to null so that init builds a fresh instance.
   */
  static SdkSettings instance;

  final SharedPreferences preferences;

  private SdkSettings(Context context) {
    preferences = context.getSharedPreferences("appbrain", Context.MODE_PRIVATE);
  }

  static synchronized void init(Context context) {
    if (instance == null) {
      // Uses the application context, so the singleton keeps no activity.
      instance = new SdkSettings(context.getApplicationContext());
    }
  }

  static SdkSettings getInstance() {
    return instance;
  }

  SharedPreferences getPreferences() {
    return preferences;
  }

  int getInt(String key, int defaultValue) {
    return preferences.getInt(key, defaultValue);
  }

  synchronized void recordInstall() {
    // The read and the write happen under the lock, so two calls always add 2. apply updates the
    // in-memory value at once and writes it to disk later.
    preferences.edit().putInt("installs", getInt("installs", 0) + 1).apply();
  }
}
