/*
 * Tests how the query manager builds its request from the presenter's state. The bounds and a last
 * searched position are set by hand. States 0 and 5 ask for the visible area and do not mark the
 * first result as the nearest. States 10 and 30 ask for nearby pharmacies around the Milan point,
 * and state 20 asks around the searched point; each of these is remembered as the last state and
 * position. A reload with 50 repeats the last request whatever the current state, and it puts that
 * state back.
 */
package com.branoza.federfarma.trovafarmacie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branoza.federfarma.AppHost;
import com.branoza.federfarma.AppTestRunner;
import com.branoza.federfarma.application.model.farmacie.FarmacieCluster;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class FarmacieQueryManagerTest {

    /**
     * Path plus the raw encoded query, so the prefix checks also fix the order of the parameters.
     */
    static String url(retrofit2.Call<?> call) {
        return call.request().url().encodedPath() + "?" + call.request().url().query();
    }

    @Test
    public void theMapStateChoosesTheAreaOrTheNearbyRequestAndItsPoint() throws Exception {
        AppHost.gpsFix(AppHost.MILANO_LAT, AppHost.MILANO_LNG);
        MapScreen s = new MapScreen(AppHost.launch(true).get());
        s.awaitCards(null);
        TrovaFarmaciePresenter p = s.presenter();
        FarmacieQueryManager qm = p.queryManager;
        // The north-east corner is sent as lat/lng and the south-west corner as lat2/lng2 in the
        // area request.
        p.setBoundaries(new LatLngBounds(new LatLng(45.44, 9.17), new LatLng(45.48, 9.21)));
        p.lastSearchedPosition = new FarmacieCluster(new LatLng(45.4521, 9.1757), "Ripa dei Salici", "Ripa dei Salici", false,
                TrovaFarmaciePresenter.SEARCH_MARKER_ID, false, false, false);

        for (int state : new int[]{0, 5}) {
            p.setMapState(state);
            assertTrue(url(qm.getFarmacie(0)).startsWith("/api/v2.2/farmacie?lat=45.48&lng=9.21&lat2=45.44&lng2=9.17&"));
            assertFalse(qm.doSetFirstAsNearest());
        }
        // the distances of an area come from the point of the last nearby request
        assertTrue(url(qm.getFarmacie(0)).contains("&dislat=45.4642&dislng=9.19&ordlat=45.4642&ordlng=9.19&"));

        for (int state : new int[]{10, 30}) {
            p.setMapState(state);
            assertTrue(url(qm.getFarmacie(0)).startsWith("/api/v2.2/farmacie/vicine?lat=45.4642&lng=9.19&"));
            assertTrue(qm.doSetFirstAsNearest());
            assertEquals(state, qm.getLastStateForQuery());
        }
        p.setMapState(20);
        assertTrue(url(qm.getFarmacie(0)).startsWith("/api/v2.2/farmacie/vicine?lat=45.4521&lng=9.1757&"));
        assertEquals(new LatLng(45.4521, 9.1757), qm.getLastPositionForQuery());
        assertEquals(20, qm.getLastStateForQuery());

        // a reload with the filters (50) asks again as the last request did, whatever the state now
        p.setDownloadListOnMapIdle(true);
        p.downloadList(0);
        // Each download is cancelled at once, so no answer arrives and changes the presenter's
        // state while the test checks it.
        p.call.cancel();
        p.setMapState(5);
        // With 50 the request copies the last nearby one around the searched point, even though
        // the state was set back to 5; with 0 the area request is built again.
        assertTrue(url(qm.getFarmacie(50)).startsWith("/api/v2.2/farmacie/vicine?lat=45.4521&lng=9.1757&"));
        assertTrue(url(qm.getFarmacie(0)).startsWith("/api/v2.2/farmacie?"));
        p.downloadList(50);
        p.call.cancel();
        // After the reload with 50, the presenter's state is 20 again, the state of the request
        // that was repeated.
        assertEquals(20, p.getMapState());
    }
}
