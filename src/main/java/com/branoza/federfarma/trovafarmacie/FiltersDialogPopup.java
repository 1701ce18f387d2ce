/*
 * Popup for the filters whose setContentView also shows it full screen with a transparent
 * background, centred over content_frame. A static SHOWING flag is shared by all instances. It is
 * set when the popup is shown and cleared on dismiss.
 */
package com.branoza.federfarma.trovafarmacie;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.branoza.federfarma.R;

public class FiltersDialogPopup extends PopupWindow {
    public static boolean SHOWING = false;

    FiltersDialogPopup(Context context){}

    public FiltersDialogPopup(View view, int width, int height) {
        super(view, width, height);
    }

    public void setContentView(View view, View fragmentView){
        super.setContentView(view);
        // SHOWING is static, so it reflects the last shown popup across every instance.
        SHOWING = true;
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setAnimationStyle(R.style.AppTheme_FramacieOrari_PopupAnimation);
        // fragmentView must contain a view with id content_frame, which serves as the anchor for
        // the popup.
        this.showAtLocation((View) fragmentView.findViewById(R.id.content_frame), Gravity.CENTER, 0, 0);

        // The dismiss listener is the only place that resets SHOWING to false.
        this.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                SHOWING = false;
            }
        });
    }
}
