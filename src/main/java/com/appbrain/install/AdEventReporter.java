/*
 * Sends ad and app events to the ad server as GET requests on a background pool. report builds an
 * /adevent path from the event name and the ad's query string, and send resolves a relative path
 * against the stored server address and reads only the response code.
 */
package com.appbrain.install;

import com.appbrain.util.BackgroundTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

final class AdEventReporter {
  static void report(String adInfo, AdEvent event) {
    // adInfo is appended raw, so "package=com.x&imp=7" gives
    // "/adevent?event=AD_CLICKED&package=com.x&imp=7".
    send("/adevent?event=" + event + "&" + adInfo);
  }

  /**
   * GETs the server path in the background; a failure is dropped.
   */
  static void send(final String path) {
    new BackgroundTask() {
      @Override
      protected Object doInBackground() {
        try {
          HttpURLConnection connection =
              (HttpURLConnection) new URL(UrlResolver.resolve(path)).openConnection();
          // Asking for the response code is what makes the request go out; the body is never read.
          connection.getResponseCode();
          connection.disconnect();
        } catch (IOException e) {
        }
        return null;
      }
    }.execute();
  }
}
