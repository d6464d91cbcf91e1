package com.appbrain.install;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.appbrain.util.PackageUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Provides an interface to check installed packages and whether they are
 * installed.
 */
final class InstalledPackages {
  /**
   * Set of installed packages. This will only be used if useLookup is false.
   */
  Set<String> installedPackages;

  /**
   * Whether each package is looked up on its own instead of loading the full
   * package list.
   */
  final boolean useLookup;

  /**
   * Context used for the package lookups.
   */
  final Context context;

  InstalledPackages(Context context) {
    this.context = context;
    // The "instpa" setting defaults to 1, meaning one lookup per package; any other value loads
    // the full list instead.
    useLookup = SdkSettings.getInstance().getInt("instpa", 1) == 1;
  }

  /**
   * Returns whether a given package is installed.
   */
  boolean isInstalled(String packageName) {
    if (useLookup) {
      return PackageUtils.isInstalled(context, packageName);
    }
    // The list is loaded on the first query and reused for this object's lifetime, so packages
    // installed later are not seen.
    if (installedPackages == null) {
      List<PackageInfo> infos = PackageUtils.getInstalledPackages(context,
          10000L);
      installedPackages = new HashSet<String>(infos.size());
      for (PackageInfo info : infos) {
        installedPackages.add(info.packageName);
      }
    }
    return installedPackages.contains(packageName);
  }
}
