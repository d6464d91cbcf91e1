package com.appbrain.install;

import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;

final class ShadowGradientFactory extends ShapeDrawable.ShaderFactory {

  final InterstitialScreen owner;
  final int alpha;

  ShadowGradientFactory(InterstitialScreen owner, int alpha) {
    this.owner = owner;
    this.alpha = alpha;
  }

  @Override
  public final Shader resize(int width, int height) {
    float rad = width / 2f;
    int[] gradientShaderColors = new int[] {0x90000000, 0x90000000, 0};
    // Solid shadow until alpha pixels from the edge, then fades out: width 200 and alpha 10 give
    // radius 100, with the fade starting at 0.9.
    float[] gradientShaderPositions = new float[] {0f, 1f - alpha / rad, 1f};
    return new RadialGradient(width / 2, height / 2, rad,
        gradientShaderColors, gradientShaderPositions, Shader.TileMode.CLAMP);
  }
}
