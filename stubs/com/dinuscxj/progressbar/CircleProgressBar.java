/*
 * Stand-in for the circle progress bar library, which is not served: a view that draws its
 * progress as a filled arc over a grey ring.
 */
package com.dinuscxj.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressBar extends View {
  private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final RectF mBounds = new RectF();
  private int mMax = 100;
  private int mProgress;

  public CircleProgressBar(Context context) {
    this(context, null);
  }

  /**
   * No custom XML attributes are read in this stub, unlike the library, which reads its style and
   * colors here; colors stay fixed.
   */
  public CircleProgressBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    mPaint.setStyle(Paint.Style.STROKE);
  }

  public void setMax(int max) {
    mMax = max;
    invalidate();
  }

  public void setProgress(int progress) {
    mProgress = progress;
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    float stroke = Math.min(getWidth(), getHeight()) / 8f;
    mPaint.setStrokeWidth(stroke);
    mBounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
    mPaint.setColor(Color.LTGRAY);
    canvas.drawOval(mBounds, mPaint);
    mPaint.setColor(Color.rgb(0x15, 0x65, 0xC0));
    canvas.drawArc(mBounds, -90, mMax > 0 ? 360f * mProgress / mMax : 0, false, mPaint);
  }
}
