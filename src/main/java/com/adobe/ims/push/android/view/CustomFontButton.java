/*
 * Button that applies a typeface loaded from the app's assets, whose file name comes from the
 * first attribute of the CustomFontButton styleable. Every constructor runs the same lookup after
 * the superclass is set up.
 */
package com.adobe.ims.push.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.adobe.ims.push.android.R;

/**
 * Button with a custom font loaded from assets.
 */
public class CustomFontButton extends AppCompatButton {

    public CustomFontButton(Context context) {
        super(context);
        init(context, null);
    }

    public CustomFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomFontButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        try {
            // With null attrs, as from the one-argument constructor, the array holds only theme
            // and style values.
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CustomFontButton);
            String fontName = attributes.getString(0);
            // With no font name, or on any RuntimeException such as a missing asset, the button
            // keeps its default typeface.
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
