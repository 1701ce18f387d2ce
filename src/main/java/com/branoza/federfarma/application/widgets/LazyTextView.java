/*
 * A text view that shows HTML text half a second after show is called. Each new show or doNotShow
 * call cancels any pending display, so only the last value appears. When doShowAtLast is true, the
 * delayed display also makes the parent view visible, and doNotShow hides this view.
 */
package com.branoza.federfarma.application.widgets;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

public class LazyTextView extends androidx.appcompat.widget.AppCompatTextView {

    public boolean doShowAtLast = true;
    String value;

    private Runnable showNotification = new Runnable() {
        @Override
        public void run() {

            // Runs on the UI thread through the view's message queue and reads the value saved by
            // the most recent non-empty show call.
            setText(Html.fromHtml(value));
            if (doShowAtLast){
                ((View)getParent()).setVisibility(View.VISIBLE);
            }
        }
    };

    public LazyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public void init() {
        setText("");
        setVisibility(View.INVISIBLE);
    }

    public void show(String value) {
        removeCallbacks(showNotification);
        // A null or empty value cancels any pending display, schedules nothing and leaves the
        // current text unchanged.
        if (!TextUtils.isEmpty(value)) {
            this.value = value;
            postDelayed(showNotification, 500L);
        }
    }

    public void doNotShow() {
        removeCallbacks(showNotification);
        clearAnimation();
        setText("");
        if (doShowAtLast) {
            setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The flag is ignored; this behaves exactly like doNotShow().
     */
    public void doNotShow(boolean animate) {
        doNotShow();
    }

    public void hasOrari() {
    }
}
