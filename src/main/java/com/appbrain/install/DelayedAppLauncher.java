/*
 * A Runnable that opens a package's launcher activity when the main-thread scheduler reaches it.
 */
package com.appbrain.install;

import android.content.Context;

import com.appbrain.util.PackageUtils;

/**
 * A Runnable that runs the delayed post-install action for a package.
 */
final class DelayedAppLauncher implements Runnable {
  /**
   * The context is kept until run. launchApp adds FLAG_ACTIVITY_NEW_TASK, so an application
   * context can start the activity.
   */
  final Context context;
  final String packageName;

  DelayedAppLauncher(Context context, String packageName) {
    this.context = context;
    this.packageName = packageName;
  }

  /**
   * Launches the package once the delayed executor runs it; holds the context until then.
   */
  @Override
  public final void run() {
    PackageUtils.launchApp(context, packageName);
  }
}
