package com.appbrain.install;

import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;

final class RadialGradientFactory extends ShapeDrawable.ShaderFactory {
  final InterstitialScreen owner;

  RadialGradientFactory(InterstitialScreen owner) {
    this.owner = owner;
  }

  @Override
  public final Shader resize(int width, int height) {
    int[] gradientShaderColors = new int[] {0xa0ffffff, 0x50ffffff, 0x28ffffff, 0x08ffffff,
        0x00ffffff};
    float[] gradientShaderPositions = new float[] {0f, 0.3f, 0.56f, 0.82f, 1f};
    // Radius is half the width: at width 200, white fades from alpha 0xa0 at the center to
    // transparent at 100 px, and farther pixels take the edge color.
    return new RadialGradient(width / 2, height / 2, width / 2f,
        gradientShaderColors, gradientShaderPositions, Shader.TileMode.CLAMP);
  }
}
