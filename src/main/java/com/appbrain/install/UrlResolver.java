/*
 * Prefixes a relative path with the stored "server" address; URLs that contain "://" pass through
 * unchanged.
 */
package com.appbrain.install;

final class UrlResolver {
  static String resolve(String url) {
    if (url.contains("://")) {
      return url;
    }
    return SdkSettings.getInstance().getPreferences().getString("server", "") + url;
  }
}
