/*
 * Schedules Runnables on the main Looper, so tasks run on the UI thread, one pending run per
 * Runnable object. Tests advance them by idling that looper.
 */
package com.appbrain.util;

import android.os.Handler;
import android.os.Looper;

public final class DelayedExecutor {
  private static final Handler HANDLER = new Handler(Looper.getMainLooper());

  /**
   * Runs the task after delayMs; a run of the same task still waiting is moved to the new time.
   */
  public static void schedule(Runnable task, long delayMs) {
    // Matching is by object identity, so two separate Runnable objects are both kept.
    HANDLER.removeCallbacks(task);
    HANDLER.postDelayed(task, delayMs);
  }
}
