package com.appbrain.install;

import com.appbrain.util.BackgroundTask;

import java.util.concurrent.ExecutionException;

/**
 * Waits for the interstitial loader and loads it, ignoring interruptions and
 * failures.
 */
final class PrepareInterstitialTask extends BackgroundTask {
  @Override
  protected final Object doInBackground() {
    // Blocks until loaderFuture completes; interruption or a failed loader leaves the page
    // unloaded, while exceptions from load() still propagate.
    try {
      ((HtmlPageLoader) InterstitialScreen.loaderFuture.get()).load();
    } catch (InterruptedException e) {
    } catch (ExecutionException e) {
    }
    return null;
  }
}
