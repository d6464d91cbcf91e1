/*
 * Singleton tracker that connects the inherited install checks to main-thread scheduling and HTTP
 * reporting. getInstance builds it once with the application context and queues an immediate
 * check. track records a click and checks at once. Each run asks checkInstallChanges for the next
 * delay and reschedules itself until that returns -1. Events go out through AdEventReporter as
 * /appevent requests.
 */
package com.appbrain.install;

import android.content.Context;

import com.appbrain.proto.AppEventType;
import com.appbrain.util.DelayedExecutor;

/**
 * The app's install tracker: checks on the schedule that checkInstallChanges returns, and sends
 * the events to the ad server.
 */
final class AppInstallTracker extends InstallTracker implements Runnable {
  /**
   * Tests set this to null so that the next getInstance builds a tracker from the stored
   * preferences.
   */
  static AppInstallTracker instance;

  final Context context;

  private AppInstallTracker(Context context) {
    this.context = context;
  }

  static synchronized AppInstallTracker getInstance(Context context) {
    if (instance == null) {
      instance = new AppInstallTracker(context.getApplicationContext());
      // Apps stored before a restart are checked again.
      DelayedExecutor.schedule(instance, 0);
    }
    return instance;
  }

  void track(String packageName, String impressionId, String connectionType) {
    startTracking(packageName, impressionId, connectionType);
    // Checks straight away rather than waiting for the next scheduled run; run then sets the next
    // time.
    run();
  }

  @Override
  public void run() {
    long nextCheckMs = checkInstallChanges(context);
    // -1 means there is nothing left to check. Because DelayedExecutor first removes a pending run
    // of this same object, calling run from track never leaves two checks queued.
    if (nextCheckMs != -1) {
      DelayedExecutor.schedule(this, nextCheckMs);
    }
  }

  @Override
  void sendEvent(String packageName, AppEventType action, String impressionId, String info,
      boolean isInstalled) {
    // The tests expect, for example,
    // "/appevent?action=INSTALL&package=com.x&imp=imp1&time=..&delta=..&market=true", so info
    // carries the fields between imp and market.
    AdEventReporter.send("/appevent?action=" + action + "&package=" + packageName + "&imp="
        + impressionId + "&" + info + "&market=" + isInstalled);
  }
}
