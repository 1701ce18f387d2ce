/*
 * Checks how the map screen reacts to the location and airplane-mode settings under Robolectric.
 * With GPS off, the start records an intent-sender request. The tests either send it, or hand its
 * result back through callOnActivityResult. They then read the next started activity, the
 * presenter's last request or the latest dialog. Airplane mode is tested both as set before launch
 * and as broadcast after.
 */
package com.branoza.federfarma.trovafarmacie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.branoza.federfarma.AppHost;
import com.branoza.federfarma.AppTestRunner;
import com.branoza.federfarma.R;
import com.branoza.federfarma.application.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class LocationSettingsTest {

    @Test
    public void gpsTurnedOnInTheSettingsGoesOnAroundTheDevice() throws Exception {
        MyLocationTest.gpsOff();
        MapScreen s = new MapScreen(AppHost.launch(true).get());
        ShadowActivity.IntentSenderRequest asked = shadowOf(s.activity).getLastIntentSenderRequest();
        // Sending the recorded request is what starts the activity whose action is read next;
        // without it the started-activity queue would hold nothing to check.
        asked.send();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(AppHost.app()).getNextStartedActivity().getAction());

        // The GPS position is set before RESULT_OK comes back, so the reload that the result
        // triggers finds it and asks with lat=45.4642 and lng=9.19.
        AppHost.gpsFix(AppHost.MILANO_LAT, AppHost.MILANO_LNG);
        shadowOf(s.activity).callOnActivityResult(asked.requestCode, Activity.RESULT_OK, null);
        s.awaitCards(null);
        assertTrue(s.request(), s.request().startsWith("/api/v2.2/farmacie/vicine?lat=45.4642&lng=9.19&"));
    }

    @Test
    public void airplaneModeAtTheStartShowsItsDialogAndLeaves() throws Exception {
        MyLocationTest.gpsOff();
        // The flag goes into both the global and the system table, so the start sees it whichever
        // table it reads.
        Settings.Global.putInt(AppHost.app().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        Settings.System.putInt(AppHost.app().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        MainActivity activity = AppHost.launch(true).get();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.airplane_mode_on_start_message), MapScreen.message(d));
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void switchingAirplaneModeOnShowsItsDialog() throws Exception {
        AppHost.gpsFix(AppHost.MILANO_LAT, AppHost.MILANO_LNG);
        MainActivity activity = AppHost.launch(true).get();
        // The intent carries state true, as a system airplane-mode change does; idle() lets the
        // receiver run and show its dialog.
        activity.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", true));
        AppHost.idle();
        assertTrue(MapScreen.shown(activity.getString(R.string.airplane_mode_on_message)));
    }
}
