package com.adobe.ims.push.android.auxiliary;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.Log;

import com.adobe.ims.push.android.BuildConfig;

/**
 * Logging and text helpers shared by the screens and services.
 */
public final class Utils {

  private Utils() {
  }

  /**
   * Logs the message only in debuggable builds, so release builds write no stack traces.
   */
  public static void logStacktraceIfDebuggable(String tag, String message) {
    if (BuildConfig.DEBUG) {
      Log.e(tag, message);
    }
  }

  public static SpannableString getCustomFontMessageFromResId(Context context, int resId, Font font) {
    return getCustomFontMessageFromString(context, context.getString(resId), font);
  }

  /**
   * Returns the text with the whole of it drawn in the given font.
   */
  public static SpannableString getCustomFontMessageFromString(Context context, String message, Font font) {
    SpannableString spannableString = new SpannableString(message);
    spannableString.setSpan(new TypefaceSpan(font.getTypeFace(context)), 0, message.length(),
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    return spannableString;
  }

  /**
   * Span that draws and measures its text in a typeface loaded from assets.
   */
  private static class TypefaceSpan extends MetricAffectingSpan {
    private final Typeface mTypeface;

    TypefaceSpan(Typeface typeface) {
      mTypeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
      textPaint.setTypeface(mTypeface);
    }

    @Override
    public void updateMeasureState(TextPaint textPaint) {
      textPaint.setTypeface(mTypeface);
    }
  }
}
