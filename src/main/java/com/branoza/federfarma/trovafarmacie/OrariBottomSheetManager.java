/*
 * Bottom-sheet behaviour built from layout attributes, through the Context and AttributeSet
 * constructor. It hides the soft keyboard whenever the sheet settles collapsed, and
 * openBottomSheet expands it from code.
 */
package com.branoza.federfarma.trovafarmacie;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.branoza.federfarma.Utils.ViewUtils;

public class OrariBottomSheetManager extends BottomSheetBehavior {

    int mHeight;

    public OrariBottomSheetManager(Context context, AttributeSet attrs) {
        super(context, attrs);

        setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View view, int state) {
                if (state == BottomSheetBehavior.STATE_COLLAPSED) {
                    // The sheet's context is cast straight to AppCompatActivity, so the view must
                    // be hosted directly in such an activity, not in a wrapped context.
                    ViewUtils.hideKeyBoard((AppCompatActivity) view.getContext(), view);
                }
            }

            @Override
            public void onSlide(View view, float v) {

            }
        });

    }

    private double getValue(Resources resources) {
        float dpHeight = resources.getDisplayMetrics().heightPixels / resources.getDisplayMetrics().density;
        return  dpHeight > 600 ? 3:2.5;
    }

    public void openBottomSheet() {
        // The collapse callback above does not fire for this state.
        setState(STATE_EXPANDED);
    }
}
