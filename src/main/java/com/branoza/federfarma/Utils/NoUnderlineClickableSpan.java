package com.branoza.federfarma.Utils;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A ClickableSpan drawn without the underline; subclasses give the click.
 */
public abstract class NoUnderlineClickableSpan extends ClickableSpan {

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
