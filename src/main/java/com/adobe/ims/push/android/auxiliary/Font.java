package com.adobe.ims.push.android.auxiliary;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's fonts, each a font file in assets.
 */
public enum Font {
  ADOBE_REGULAR("fonts/regular.ttf"),
  ADOBE_BOLD("fonts/bold.ttf");

  private final String mAssetPath;

  Font(String assetPath) {
    mAssetPath = assetPath;
  }

  public Typeface getTypeFace(Context context) {
    return Typeface.createFromAsset(context.getAssets(), mAssetPath);
  }
}
