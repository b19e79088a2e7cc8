/*
 * Text view that sets its typeface from an asset file named by the first attribute of the
 * CustomFontTextView styleable, running the same lookup from each of its three constructors.
 */
package com.adobe.ims.push.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.adobe.ims.push.android.R;

/**
 * Text view with a custom font loaded from assets.
 */
public class CustomFontTextView extends AppCompatTextView {

    public CustomFontTextView(Context context) {
        super(context);
        init(context, null);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        try {
            // A null attrs, passed by the one-argument constructor, still yields an array, filled
            // only from theme and style values.
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CustomFontTextView);
            String fontName = attributes.getString(0);
            // If no name is found, or a RuntimeException such as a missing asset is caught, the
            // default typeface is left in place.
            if (attributes.length() > 0 && fontName != null) {
                Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), fontName);
                setTypeface(typeface);
            }
            attributes.recycle();
        } catch (RuntimeException ignored) {
            //do nothing
        }
    }
}
