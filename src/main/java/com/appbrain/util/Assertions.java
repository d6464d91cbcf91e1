/*
 * check writes the message at warning level under the "Assertions" tag and returns either way.
 */
package com.appbrain.util;

import android.util.Log;

/**
 * Soft assertions: a failed one is logged, not thrown.
 */
public final class Assertions {
  public static void check(boolean condition, String message) {
    if (!condition) {
      Log.w("Assertions", message);
    }
  }
}
