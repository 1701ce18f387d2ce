/*
 * Exercises the my-location button and the first nearby request in four GPS states: a fresh
 * position, no permission, GPS on without a position, and GPS off. gpsOff is shared with
 * LocationSettingsTest and turns the GPS provider off through the shadow LocationManager. Each
 * test wraps the launched activity in a MapScreen. It then reads the presenter's last request, the
 * adapter, a dialog, a toast or the recorded intent-sender requests.
 */
package com.branoza.federfarma.trovafarmacie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.branoza.federfarma.AppHost;
import com.branoza.federfarma.AppTestRunner;
import com.branoza.federfarma.R;
import com.branoza.federfarma.application.model.farmacie.Farmacia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(AppTestRunner.class)
public class MyLocationTest {

    @Test
    public void reloadsAroundTheDeviceFix() throws Exception {
        AppHost.gpsFix(AppHost.MILANO_LAT, AppHost.MILANO_LNG);
        MapScreen s = new MapScreen(AppHost.launch(true).get());
        s.awaitCards(null);
        // The second position is set only after the first cards arrived, so the button click, not
        // the launch, must be what asks around these coordinates.
        AppHost.gpsFix(41.9, 12.49);
        // Each answer sets a new adapter, so awaitCards(before) waits for one that differs from
        // this.
        RecyclerView.Adapter<?> before = s.list.getAdapter();
        s.fragment.myLocation.performClick();
        List<Farmacia> cards = s.awaitCards(before);
        assertTrue(s.request(), s.request().startsWith("/api/v2.2/farmacie/vicine?lat=41.9&lng=12.49&"));
        // A first card whose regional code starts with RM shows that the list really comes from
        // the new coordinates.
        assertTrue(cards.get(0).getCodRegionale().startsWith("RM"));
        // String.valueOf turns a text that is null, because card 0 is not laid out yet, into
        // "null", so eventually keeps polling instead of throwing.
        MapScreen.eventually(true, () -> String.valueOf(s.text(0, R.id.directions)).endsWith(" Km da te"));
    }

    @Test
    public void withoutPermissionADialog() throws Exception {
        // Launched with false, the map still loads its cards, and the button must then show the
        // GPS-check dialog instead of reloading.
        MapScreen s = new MapScreen(AppHost.launch(false).get());
        s.awaitCards(null);
        s.fragment.myLocation.performClick();
        AppHost.idle();
        assertTrue(MapScreen.shown(s.activity.getString(R.string.mylocation_not_available_gps_check)));
    }

    /** GPS on but no fix yet: the nearby request asks around the centre of the map, and its answer reaches the list. */
    @Test
    public void withoutAFixTheFirstRequestAsksAroundTheMapCentre() throws Exception {
        AppHost.gpsFix(null, null);
        MapScreen s = new MapScreen(AppHost.launch(true).get());
        // With no position the wait is only for an adapter to appear, not for laid-out cards.
        assertTrue(AppHost.waitFor(() -> s.list.getAdapter() != null, 10000));
        assertTrue(s.request(), s.request().startsWith("/api/v2.2/farmacie/vicine?lat=40.8"));
        // The progress view must be hidden once the answer has reached the list.
        assertEquals(View.INVISIBLE, s.activity.findViewById(R.id.loading_progress).getVisibility());
    }

    /**
     * It must run before launch, because the start reads the provider state to decide whether to
     * ask for the location settings.
     */
    static void gpsOff() {
        shadowOf((LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
    }

    /** GPS off: the start asks for the location settings; refused, the map searches Milano. */
    @Test
    public void withoutAFixAToastAndTheLocationSettingsAgain() throws Exception {
        gpsOff();
        MapScreen s = new MapScreen(AppHost.launch(true).get());
        ShadowActivity.IntentSenderRequest asked = shadowOf(s.activity).getLastIntentSenderRequest();
        assertNotNull(asked);
        // Cancelling the request makes the start search without a position; awaitCards(null) waits
        // for that first list.
        shadowOf(s.activity).callOnActivityResult(asked.requestCode, Activity.RESULT_CANCELED, null);
        s.awaitCards(null);

        s.fragment.myLocation.performClick();
        AppHost.idle();
        assertEquals(s.activity.getString(R.string.mylocation_not_available), ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentSenderRequest again = shadowOf(s.activity).getLastIntentSenderRequest();
        // assertNotSame proves that the button recorded a new request, rather than leaving the
        // start's request as the latest one.
        assertNotSame(asked, again);
        again.send();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(AppHost.app()).getNextStartedActivity().getAction());
    }
}
