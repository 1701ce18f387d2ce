/*
 * A ScrollView that ignores scrollTo and scrollBy calls unless a static flag is set. The flag is
 * shared by every instance, and each constructor resets it to false.
 */
package com.branoza.federfarma.application.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

    public CustomScrollView(Context context) {
        super(context);
        SCROLL_ENABLED = false;

    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SCROLL_ENABLED = false;
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        SCROLL_ENABLED = false;
    }

    /**
     * Because the flag is static, setting it true enables scrolling for all instances until any
     * new instance is constructed.
     */
    public static boolean SCROLL_ENABLED = false;

    @Override
    public void scrollTo(int x, int y) {
        if (SCROLL_ENABLED) {
            super.scrollTo(x, y);
        }
    }


    @Override
    public void scrollBy(int x, int y) {
        if (SCROLL_ENABLED) {
            super.scrollBy(x, y);
        }
    }
}
