package com.appbrain.install;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.ViewTreeObserver;
import android.widget.TextView;

final class VisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {
  final InterstitialScreen owner;
  final TextView view;

  VisibilityListener(InterstitialScreen owner, TextView view) {
    this.owner = owner;
    this.view = view;
  }

  @Override
  public final void onGlobalLayout() {
    Rect rect = new Rect();
    // Runs on every layout pass; the focus point updates only while part of the view is visible,
    // in screen coordinates.
    if (view.getGlobalVisibleRect(rect, new Point())) {
      InterstitialScreen.setFocusPoint(owner, rect.centerX(), rect.centerY());
    }
  }
}
