package com.appbrain.install;

final class InterstitialCallback implements AdActionListener {
  final InterstitialScreen owner;

  InterstitialCallback(InterstitialScreen owner) {
    this.owner = owner;
  }

  @Override
  public final void onAdClicked() {
    // Reports the click without closing the screen.
    AdEventReporter.report(owner.getAdInfo(), AdEvent.AD_CLICKED);
  }

  @Override
  public final void onDismissed() {
    // Dismissal closes the owning screen.
    owner.close();
  }
}
