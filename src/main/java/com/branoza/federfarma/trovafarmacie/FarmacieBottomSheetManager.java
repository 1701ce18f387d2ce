/*
 * Bottom-sheet behaviour that hides the keyboard whenever the sheet collapses. It stores a fixed
 * height of 270 dp converted to pixels and applies it to a view's layout params. It can also
 * expand the sheet on request. setHeight must run before setActualHeight, since mHeight is 0 until
 * then.
 */
package com.branoza.federfarma.trovafarmacie;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.branoza.federfarma.Utils.ViewUtils;

public class FarmacieBottomSheetManager extends BottomSheetBehavior {

    int mHeight;
    public boolean getUpByMarkerTouch = false;

    public FarmacieBottomSheetManager(final Context context, AttributeSet attrs) {
        super(context, attrs);

        setBottomSheetCallback(new BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // The cast assumes the sheet's context is an AppCompatActivity.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED)
                    ViewUtils.hideKeyBoard((AppCompatActivity) bottomSheet.getContext(), bottomSheet);
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

    }

    public void setHeight(Resources resources){
        // Converts 270 dp to pixels for the current density and rounds it. For example, density
        // 2.0 gives 540 px and density 2.625 gives 708.75, rounded to 709.
        mHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 270, resources.getDisplayMetrics()));
    }

    private double getValue(Resources resources){
        // Compares the screen height in dp with 695. For example, 1920 px at density 2.625 is
        // about 731 dp and returns 1.5, while 1280 px at density 2.0 is 640 dp and returns 1.15.
        if (resources.getDisplayMetrics().heightPixels / resources.getDisplayMetrics().density > 695)
            return 1.5;
       else return 1.15;
    }

    public void setActualHeight(View v){
        v.getLayoutParams().height = mHeight;
    }

    public void openBottomSheet(){
        this.setState(BottomSheetBehavior.STATE_EXPANDED);
    }
}
