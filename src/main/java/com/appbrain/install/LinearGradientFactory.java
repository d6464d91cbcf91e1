package com.appbrain.install;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;

final class LinearGradientFactory extends ShapeDrawable.ShaderFactory {
  final InterstitialScreen owner;
  final int[] colors;

  LinearGradientFactory(InterstitialScreen owner, final int[] colors) {
    this.owner = owner;
    this.colors = colors;
  }

  @Override
  public final Shader resize(int width, int height) {
    // Vertical gradient from top to bottom; with null positions the colors are spaced evenly, and
    // width is ignored.
    return new LinearGradient(0, 0, 0, height, colors, null, Shader.TileMode.CLAMP);
  }
}
