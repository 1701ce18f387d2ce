package com.branoza.federfarma.application.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.branoza.federfarma.AppHost;
import com.branoza.federfarma.AppTestRunner;
import com.branoza.federfarma.R;
import com.branoza.federfarma.Utils.ViewUtils;
import com.branoza.federfarma.application.activity.main.MainActivity;
import com.branoza.federfarma.application.activity.main.MenuAndBackTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class ErrorDialogTest {

    /**
     * The remote notice comes once, after the splash, and while it shows the app drops its other dialogs
     * (ViewUtils.DIALOG_SHOWING, which a new process starts false): it is let come and closed first.
     */
    public static MainActivity launchAndCloseTheNotice() throws Exception {
        AppHost.gpsFix(AppHost.MILANO_LAT, AppHost.MILANO_LNG);
        MainActivity activity = AppHost.launch(true).get();
        assertTrue(AppHost.waitSplash(activity));
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null, 5000));
        ShadowDialog.getLatestDialog().dismiss();
        AppHost.idle();
        return activity;
    }

    @Test
    public void aFailedRequestShowsTheErrorDialog() throws Exception {
        MainActivity activity = launchAndCloseTheNotice();
        String origin = System.getProperty("federfarma.server");
        // the FAQ screen's presenter is made for an FAQ site address where the server answers 404
        System.setProperty("federfarma.server", origin + "/assente");
        try {
            MenuAndBackTest.show(activity, R.id.button_faq);
        } finally {
            System.setProperty("federfarma.server", origin);
        }

        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog().isShowing(), 5000));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Trova Farmacie", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(activity.getString(R.string.generic_error),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(((RecyclerView) activity.findViewById(R.id.faqList)).getAdapter());
    }
}
