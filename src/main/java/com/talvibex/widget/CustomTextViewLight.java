/*
 * A text view that sets the light sans-serif typeface in each constructor, so views built in code
 * and views inflated from layouts both get it.
 */
package com.talvibex.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text in the light weight of the system sans-serif font.
 */
public class CustomTextViewLight extends AppCompatTextView {

    public CustomTextViewLight(Context context) {
        super(context);
        // Set after super, so it replaces any typeface the base constructor applied from XML
        // attributes.
        setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
    }

    public CustomTextViewLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
    }

    public CustomTextViewLight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
    }
}
