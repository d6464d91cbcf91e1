package com.appbrain.install;

import android.content.Context;

import java.util.concurrent.Callable;

final class InterstitialCallable implements Callable {
  final Context context;

  InterstitialCallable(Context context) {
    this.context = context;
  }

  @Override
  public final Object call() {
    ServerSettings config =
        new ServerSettings(this.context);
    String interstitialUrl =
        UrlResolver.resolve(config.getString(com.appbrain.proto.ConfigDefaults.getDefaultInstance(), "ow"));
    HtmlPageLoader loader =
        new HtmlPageLoader(this.context, "appbrain/interstitial.html",
            "inturl", interstitialUrl);
    // Called before returning, so it runs before the future completes with this loader.
    InterstitialScreen.onLoaderCreated();
    return loader;
  }
}
