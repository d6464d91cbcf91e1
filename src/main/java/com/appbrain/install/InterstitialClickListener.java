package com.appbrain.install;

import android.view.View;

final class InterstitialClickListener implements View.OnClickListener {
  final InterstitialScreen owner;

  InterstitialClickListener(InterstitialScreen owner) {
    this.owner = owner;
  }

  @Override
  public final void onClick(View v) {
    // Passes the owning screen to the static click handler.
    InterstitialScreen.handleClick(owner);
  }
}
