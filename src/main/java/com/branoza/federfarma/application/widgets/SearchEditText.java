/*
 * An edit text that runs its click handling whenever it gains or loses focus, unless bypassClick
 * is set.
 */
package com.branoza.federfarma.application.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class SearchEditText extends androidx.appcompat.widget.AppCompatEditText {
    boolean bypassClick = false;

    public SearchEditText(Context context) {
        super(context);
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // bypassClick is reset only inside this branch, where it is already false. Once it is set
        // true, clicks stay suppressed until other code clears it.
        if (!bypassClick) {
            performClick();
            bypassClick = false;
        }

    }
}
