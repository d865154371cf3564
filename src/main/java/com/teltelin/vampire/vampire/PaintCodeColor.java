/*
 * Static helpers that change one part of an ARGB color int. Hue, saturation and value go through
 * Android's RGB-to-HSV conversion and back, keeping the original alpha. Alpha changes and blends
 * work on the ARGB channels directly, and highlight and shadow reuse the blend toward white or
 * black.
 */
package com.teltelin.vampire.vampire;

import android.graphics.Color;

/**
 * Converted Paintcode drawing.
 *
 * Contains Paint code extensions that deal with colors.
 *
 * In android we're (re)implementing basic hue manipulation functions
 * using standard Color class.
 *
 * With these functions you can change:
 * Hue, Saturation, Value components of HSV color.
 * And Alpha component independently.
 *
 */
class PaintCodeColor extends Color {
  /**
   * Alpha is dropped by this conversion, so each HSV changer passes alpha(color) back into
   * HSVToColor.
   */
  private static float[] ColorToHSV(int color) {
    float[] hsv = new float[3];
    RGBToHSV(red(color), green(color), blue(color), hsv);
    return hsv;
  }

  public static int colorByChangingHue(int color, float hue) {
    float[] hsv = ColorToHSV(color);
    hsv[0] = hue;
    return HSVToColor(alpha(color), hsv);
  }

  public static int colorByChangingSaturation(int color, float saturation) {
    float[] hsv = ColorToHSV(color);
    hsv[1] = saturation;
    return HSVToColor(alpha(color), hsv);
  }

  public static int colorByChangingValue(int color, float value) {
    float[] hsv = ColorToHSV(color);
    hsv[2] = value;
    return HSVToColor(alpha(color), hsv);
  }

  public static float hue(int color) {
    return ColorToHSV(color)[0];
  }

  public static float saturation(int color) {
    return ColorToHSV(color)[1];
  }

  public static float brightness(int color) {
    return ColorToHSV(color)[2];
  }

  public static int colorByChangingAlpha(int color, int alpha) { return argb(alpha, red(color), green(color), blue(color)); }

  /**
   * Each channel is mixed linearly and then truncated toward zero: scale 0 gives color0 and scale
   * 1 gives color1. For example, red 200 and 100 at scale 0.25 give 200*0.75+100*0.25 = 175.
   */
  public static int colorByBlendingColors(int color0, float scale, int color1) {
    float scaleInv = 1.0f - scale;
    return argb((int)(alpha(color0) * scaleInv + alpha(color1) * scale),
        (int)(red(color0) * scaleInv + red(color1) * scale),
        (int)(green(color0) * scaleInv + green(color1) * scale),
        (int)(blue(color0) * scaleInv + blue(color1) * scale)
    );
  }

  /**
   * The white target takes the color's own alpha, so the blend lightens RGB without changing
   * transparency; shadow does the same with black.
   */
  public static int colorByApplyingHighlight(int color, float scale) {
    return colorByBlendingColors(color, scale, colorByChangingAlpha(Color.WHITE, alpha(color)));
  }
  public static int colorByApplyingShadow(int color, float scale) {
    return colorByBlendingColors(color, scale, colorByChangingAlpha(Color.BLACK, alpha(color)));
  }
}
