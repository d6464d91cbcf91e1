package com.appbrain.install;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
  final InterstitialScreen owner;

  CloseClickListener(InterstitialScreen owner) {
    this.owner = owner;
  }

  @Override
  public final void onClick(View v) {
    // Closes the owning screen on any click.
    owner.close();
  }
}
