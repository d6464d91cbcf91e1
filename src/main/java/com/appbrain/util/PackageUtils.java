/*
 * Package manager helpers: checking whether a package is installed by name, listing installed
 * packages with a time limit, and opening an app's launcher activity. None of them throws for a
 * missing package; each returns false, an empty list or does nothing.
 */
package com.appbrain.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public final class PackageUtils {
  public static boolean isInstalled(Context context, String packageName) {
    try {
      // Flags of 0 ask for the basic info only, since only whether the package exists matters.
      context.getPackageManager().getPackageInfo(packageName, 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  /**
   * Returns the installed packages, or an empty list when the package manager takes longer than
   * timeoutMs.
   */
  public static List<PackageInfo> getInstalledPackages(final Context context, long timeoutMs) {
    FutureTask<List<PackageInfo>> task = new FutureTask<List<PackageInfo>>(
        new Callable<List<PackageInfo>>() {
          @Override
          public List<PackageInfo> call() {
            return context.getPackageManager().getInstalledPackages(0);
          }
        });
    // A new thread is started for each call. If it times out, the thread keeps running and its
    // result is dropped.
    new Thread(task).start();
    try {
      // A timeout, an interruption or an exception in the call all give the empty list, so callers
      // cannot tell these apart from having no packages.
      return task.get(timeoutMs, TimeUnit.MILLISECONDS);
    } catch (Exception e) {
      return Collections.emptyList();
    }
  }

  public static void launchApp(Context context, String packageName) {
    Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
    // null when the package has no launcher activity or is not installed, and then nothing
    // happens.
    if (intent != null) {
      // NEW_TASK lets a context that is not an activity, such as the application context, start
      // the activity.
      context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
  }
}
