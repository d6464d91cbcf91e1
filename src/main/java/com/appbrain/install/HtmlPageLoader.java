package com.appbrain.install;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Keeps a copy of a page in the app's files, and the address it came from in a preference.
 */
final class HtmlPageLoader {
  final File file;
  final String urlKey;
  final String url;

  HtmlPageLoader(Context context, String fileName, String urlKey, String url) {
    this.file = new File(context.getFilesDir(), fileName);
    this.urlKey = urlKey;
    this.url = url;
  }

  private boolean holdsUrl() {
    SharedPreferences p = SdkSettings.getInstance().getPreferences();
    // Both checks are needed: a matching preference with a deleted file, or a file fetched for a
    // different URL, both count as no copy.
    return url.equals(p.getString(urlKey, null)) && file.exists();
  }

  /**
   * Fetches the page unless the copy already holds it.
   */
  void load() {
    if (holdsUrl()) {
      return;
    }
    try {
      // Read whole before the copy is written, so a failed fetch leaves the old copy.
      InputStream in = new URL(url).openStream();
      ByteArrayOutputStream page = new ByteArrayOutputStream();
      byte[] buffer = new byte[8192];
      // read returns -1 at the end of the stream, and that ends the loop.
      for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
        page.write(buffer, 0, n);
      }
      in.close();
      // mkdirs covers file names with folders, such as "appbrain/interstitial.html", under
      // getFilesDir.
      file.getParentFile().mkdirs();
      OutputStream out = new FileOutputStream(file);
      out.write(page.toByteArray());
      out.close();
      // The URL is recorded last, so holdsUrl turns true only after a fetch for this url has been
      // written out.
      SdkSettings.getInstance().getPreferences().edit().putString(urlKey, url).apply();
    } catch (IOException e) {
    }
  }

  String getPageUrl() {
    return holdsUrl() ? "file://" + file.getAbsolutePath() : url;
  }
}
