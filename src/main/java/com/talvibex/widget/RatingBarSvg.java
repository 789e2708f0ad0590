/*
 * A rating bar whose constructors only forward to AppCompatRatingBar, adding no behaviour, so
 * layouts can inflate it under this name.
 */
package com.talvibex.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRatingBar;

public class RatingBarSvg extends AppCompatRatingBar {

    public RatingBarSvg(Context context) {
        super(context);
    }

    public RatingBarSvg(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatingBarSvg(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
