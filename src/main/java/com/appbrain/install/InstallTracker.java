package com.appbrain.install;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.appbrain.util.Assertions;
import com.appbrain.util.DelayedExecutor;
import com.appbrain.util.PackageUtils;

import java.util.HashSet;
import java.util.Map;

/**
 * Tracks whether clicked apps get installed or uninstalled and reports these
 * events.
 */
abstract class InstallTracker {
  /**
   * Active apps to track.
   */
  private final Map<String, com.appbrain.proto.InstallTrackingInfo> trackedApps =
      new PersistentProtoMap<>("InstallTrackingMap",
      com.appbrain.proto.InstallTrackingInfo.parser());

  private static final String TAG = InstallTracker.class.getSimpleName();

  /**
   * Returns the number of millis when we need to check install changes again,
   * or -1 if nothing is tracked anymore.
   */
  final long checkInstallChanges(Context context) {
    long startTime = System.currentTimeMillis();
    SharedPreferences p = SdkSettings.getInstance().getPreferences();
    // Runs once per install: the flag is only set after the loop, so an interrupted run repeats,
    // and entries already removed are not seen again.
    if (!p.getBoolean("converted_old_app_events", false)) {
      // Converts events stored in the legacy format into the tracking map and
      // removes them from the preferences.
      for (Map.Entry<String, ?> entry : p.getAll().entrySet()) {
        String key = entry.getKey();
        boolean isLegacyEvent = false;
        for (com.appbrain.proto.AppEventType action : new com.appbrain.proto.AppEventType[] {
            com.appbrain.proto.AppEventType.CLICK, com.appbrain.proto.AppEventType.INSTALL,
            com.appbrain.proto.AppEventType.UNINSTALL, com.appbrain.proto.AppEventType.FINAL_CHECK,
            com.appbrain.proto.AppEventType.INVALID_URL}) {
          // Any preference whose key starts with one of these event names counts as legacy and is
          // removed below, even if it is not converted.
          if (key.startsWith(action.toString())) {
            isLegacyEvent = true;
            break;
          }
        }
        if (isLegacyEvent) {
          Object value = entry.getValue();
          // Only CLICK entries holding a Base64 string can be converted; every other legacy entry
          // is just deleted.
          if (key.startsWith(com.appbrain.proto.AppEventType.CLICK.toString())
              && (value instanceof String)) {
            com.appbrain.proto.InstallTrackingInfo oldEvent;
            try {
              oldEvent = com.appbrain.proto.InstallTrackingInfo.parseFrom(
                  Base64.decode((String) value, Base64.DEFAULT));
            } catch (Exception e) {
              // Just remove this old event.
              oldEvent = null;
            }
            if (oldEvent != null && oldEvent.hasEvent()) {
              String packageName = oldEvent.getEvent().getPackageName();
              if (!key.substring(com.appbrain.proto.AppEventType.CLICK.toString().length())
                  .equals(packageName)) {
                new IllegalStateException(
                    "Old SendAppEvent key doesn't match package: " + key
                        + ", " + packageName);
              } else if (oldEvent.hasStatus()) {
                // Only statuses 0, 1 and 2 are carried over; any other status drops the entry.
                if (oldEvent.getStatus() == 0 || oldEvent.getStatus() == 1
                    || oldEvent.getStatus() == 2) {
                  com.appbrain.proto.InstallTrackingInfoBuilder builder =
                      com.appbrain.proto.InstallTrackingInfo.newBuilder();
                  builder.setStatus(oldEvent.getStatus());
                  builder.setClickTime(oldEvent.getEvent().getClickTime());
                  builder.setImpressionId(oldEvent.getEvent().getImpressionId());
                  builder.setConnectionType(oldEvent.getEvent().getConnectionType());
                  trackedApps.put(packageName, builder.build());
                }
              }
            }
          }
          // Removed whether or not conversion worked, so a broken entry is not parsed again on the
          // next run.
          p.edit().remove(key).apply();
        }
      }
      p.edit().putBoolean("converted_old_app_events", true).apply();
    }
    Assertions.check(System.currentTimeMillis() - startTime < 60000L,
        "convertOldEvents took a long time");

    startTime = System.currentTimeMillis();
    long nextCheckTimeout = Long.MAX_VALUE;
    // Created per check, so a loaded package list is reused within this pass only.
    InstalledPackages installedPackages = new InstalledPackages(context);
    // Iterates over a copy because the loop puts and removes entries in trackedApps.
    for (Map.Entry<String, com.appbrain.proto.InstallTrackingInfo> entry :
        new HashSet<Map.Entry<String, com.appbrain.proto.InstallTrackingInfo>>(
        trackedApps.entrySet())) {
      String packageName = entry.getKey();
      com.appbrain.proto.InstallTrackingInfo event = entry.getValue();
      long timeSinceClick = startTime - event.getClickTime();
      // A click time in the future, for example after a clock change, is reset to now so the delta
      // is never negative and checks restart at the 30 s tier.
      if (timeSinceClick < 0) {
        timeSinceClick = 0;
        event = event.toBuilder().setClickTime(startTime).build();
        trackedApps.put(packageName, event);
      }
      int installStatus = event.getStatus();
      // Debug message, not logged.
      new StringBuilder("Checking installs for: ").append(packageName)
          .append(", status: ").append(installStatus)
          .append(", timeSinceClick: ").append(timeSinceClick);
      // Status 0 means clicked but not installed, 1 installed, 2 uninstalled; this method only
      // moves 0 to 1 and 1 to 2, so status 2 stays until the final check.
      if (installStatus == 0 && installedPackages.isInstalled(packageName)) {
        reportInstallEvent(packageName, com.appbrain.proto.AppEventType.INSTALL,
            event.getImpressionId(), event.getClickTime(), timeSinceClick, true);
        event = event.toBuilder().setStatus(1).build();
        trackedApps.put(packageName, event);
        SdkSettings.getInstance().recordInstall();
        // Launch after install only when "as" is "1". With defaults of 900 s and 60 s: install
        // seen at 20 s waits 40 s more, at 120 s launches now, at 1000 s never launches.
        if (TextUtils.equals(ParamParser.getParam(event.getConnectionType(), "as"), "1")) {
          long maxSilentInstallWaitMs = SdkSettings.getInstance().getInt("asmd", 900)
              * 1000L;
          long silentInstallMinWaitMs = SdkSettings.getInstance().getInt("asmind", 60)
              * 1000L;
          if (timeSinceClick < maxSilentInstallWaitMs) {
            long remainingWaitMs = silentInstallMinWaitMs - timeSinceClick;
            if (remainingWaitMs <= 0) {
              PackageUtils.launchApp(context, packageName);
            } else {
              DelayedExecutor.schedule(new DelayedAppLauncher(context, packageName),
                  remainingWaitMs);
            }
          }
        }
      } else if (installStatus == 1 && !installedPackages.isInstalled(
          packageName)) {
        reportInstallEvent(packageName, com.appbrain.proto.AppEventType.UNINSTALL,
            event.getImpressionId(), event.getClickTime(), timeSinceClick, false);
        event = event.toBuilder().setStatus(2).build();
        trackedApps.put(packageName, event);
      }
      long checkOffset;
      // At 93,600,000 ms (26 hours) or later, the final check is sent and the package stops being
      // tracked.
      if (timeSinceClick < 300000L) {
        // During the first 5 minutes, check every 30 sec.
        checkOffset = 30000L;
      } else if (timeSinceClick < 900000L) {
        // Until 15 minutes after the click, check every 2 min.
        checkOffset = 120000L;
      } else if (timeSinceClick < 3600000L) {
        // Until one hour after the click, check every 5 min.
        checkOffset = 300000L;
      } else if (timeSinceClick < 93600000L) {
        // Until 26 hours after the click, check every 30 min.
        checkOffset = 1800000L;
      } else {
        // Final status check.
        reportInstallEvent(packageName, com.appbrain.proto.AppEventType.FINAL_CHECK,
            event.getImpressionId(), event.getClickTime(), timeSinceClick,
            installedPackages.isInstalled(packageName));
        trackedApps.remove(packageName);
        checkOffset = Long.MAX_VALUE;
      }
      // The earliest tier among tracked apps decides the next check; removed apps contribute
      // Long.MAX_VALUE.
      nextCheckTimeout = Math.min(nextCheckTimeout, checkOffset);
    }
    Assertions.check(System.currentTimeMillis() - startTime < 60000L,
        "checkInstallChanges took a long time, checkInstallStatusPerApp: "
        + installedPackages.useLookup);
    // An empty map or all apps removed yields -1.
    return nextCheckTimeout == Long.MAX_VALUE ? -1 : nextCheckTimeout;
  }

  private void reportInstallEvent(String packageName,
      com.appbrain.proto.AppEventType action, String impressionId, long clickTimeMillis,
      long timeSinceClickMillis, boolean isInstalled) {
    // Both values are sent in whole seconds, truncated: a delta of 45,900 ms gives delta=45.
    String info = "time=" + (clickTimeMillis / 1000L)
        + "&delta=" + (timeSinceClickMillis / 1000L);
    // The flag is true for INSTALL, false for UNINSTALL, and for FINAL_CHECK whether the package
    // is installed now.
    sendEvent(packageName, action, impressionId, info, isInstalled);
  }

  /**
   * Sends an app event.
   *
   * @param packageName The package for which the event is sent
   * @param action      The action that is sent
   * @param impressionId      The impression id
   * @param info        Free form text data
   */
  abstract void sendEvent(String packageName, com.appbrain.proto.AppEventType action,
      String impressionId, String info, boolean isInstalled);

  /**
   * Start tracking the install of the given package.
   */
  final void startTracking(String packageName, String impressionId,
      String connectionType) {
    // Debug message, not logged.
    new StringBuilder("Start tracking: ").append(packageName).append(", ")
        .append(impressionId).append(", ").append(connectionType);
    // Replaces any existing entry, so a repeat click resets the click time and status to 0.
    trackedApps.put(packageName,
        com.appbrain.proto.InstallTrackingInfo.newBuilder()
        .setClickTime(System.currentTimeMillis())
        .setStatus(0)
        .setImpressionId(impressionId)
        .setConnectionType(connectionType)
        .build());
  }

  /**
   * Returns whether a given package is currently tracked.
   */
  final boolean isTracking(String packageName) {
    return trackedApps.containsKey(packageName);
  }
}
