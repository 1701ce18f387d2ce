/*
 * Tests the pharmacy-map presenter end to end on a launched app with a fixed GPS position and a
 * filter for next Tuesday at 13:00. reload sets the map state, asks for a fresh download and
 * returns the cards that replace the current adapter. State 30 puts the nearest pharmacy first,
 * and state 0 with bounds puts the selected one first. The checks follow the list order, the
 * selection, the camera-move flag, the list positions and the map's cluster items.
 */
package com.branoza.federfarma.trovafarmacie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.branoza.federfarma.AppHost;
import com.branoza.federfarma.AppTestRunner;
import com.branoza.federfarma.application.model.farmacie.Farmacia;
import com.branoza.federfarma.application.model.farmacie.FarmacieCluster;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.Arrays;
import java.util.List;

@RunWith(AppTestRunner.class)
public class TrovaFarmaciePresenterTest {

    /**
     * Renders ids as "[101, 102]", so one assertEquals checks the whole order.
     */
    static String ids(List<Farmacia> list) {
        return Arrays.toString(list.stream().map(Farmacia::getId).toArray());
    }

    static List<Farmacia> reload(MapScreen s, int state) {
        // The current adapter is handed to awaitCards so it returns the reloaded cards rather than
        // the ones already shown.
        RecyclerView.Adapter<?> before = s.list.getAdapter();
        s.presenter().setMapState(state);
        s.presenter().setDownloadListOnMapIdle(true);
        s.presenter().downloadList(0);
        return s.awaitCards(before);
    }

    /** Next Tuesday at 13:00 (see TrovaFarmacieAroundMeTest): 101 and 104 closed, 102, 103 and 105 open. */
    @Test
    public void theNearestLeadsAndMovesTheCameraOnceAndASelectionLeadsAboveTheOpenOnes() throws Exception {
        AppHost.gpsFix(TrovaFarmacieAroundMeTest.LAT, TrovaFarmacieAroundMeTest.LNG);
        MapScreen s = new MapScreen(AppHost.launch(true).get());
        s.awaitCards(null);
        TrovaFarmaciePresenter p = s.presenter();
        // Only-open is off first, so closed 101 and 104 stay in the list for the early checks.
        p.onOnlyOpenedButtonClick(false);
        p.applyFilter("custom", LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.TUESDAY)) + " 13:00:00");

        // nearby: the nearest is selected at the head; the camera moves only when it changes
        p.setCurrentSelected(new Farmacia(103));
        // Selecting 103 doesn't hold in state 30: 101 leads and becomes the selection.
        assertEquals("[101, 102, 103, 104, 105]", ids(reload(s, 30)));
        assertEquals(101, (int) p.mCurrentSelected.getId());
        reload(s, 30);
        // An unchanged nearest asks for no camera move; after initNearest it does again.
        assertFalse(p.doMoveCamera());
        p.initNearest();
        reload(s, 30);
        assertTrue(p.doMoveCamera());

        // an area: the selected one goes to the head, the others keep their order, positions follow;
        // closed ones are dropped while only-open is on, from the list and from the map
        p.setBoundaries(new LatLngBounds(new LatLng(45.44, 9.17), new LatLng(45.48, 9.21)));
        p.setCurrentSelected(new Farmacia(104));
        assertEquals("[104, 101, 102, 103, 105]", ids(reload(s, 0)));
        // Area mode clears nearest to -1.
        assertEquals(-1, (int) p.nearest);
        p.setCurrentSelected(new Farmacia(105));
        p.setMapState(0);
        p.downloadList(0);
        // Only-open drops 101 and 104, leaving the selected 105 first, then 102 and 103 in order.
        p.onOnlyOpenedButtonClick(true);
        List<Farmacia> cards = s.awaitCards(s.list.getAdapter());
        assertEquals("[105, 102, 103]", ids(cards));
        for (int i = 0; i < cards.size(); i++) {
            assertEquals(i, cards.get(i).getPositionInList());
            assertEquals(i, p.getPositionFromId(cards.get(i).getId()));
        }
        // A null id maps to position 0.
        assertEquals(0, p.getPositionFromId(null));
        // The map holds the same three pharmacies, and only 105 is marked selected.
        assertEquals(3, s.fragment.mClusterManager.getAlgorithm().getItems().size());
        for (FarmacieCluster fc : s.fragment.mClusterManager.getAlgorithm().getItems())
            assertEquals(fc.getId() == 105, fc.isSelected());
    }
}
