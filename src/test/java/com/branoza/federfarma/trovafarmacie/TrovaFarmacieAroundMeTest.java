/*
 * Drives the map around a GPS position and checks cards, marker icons, clustering and the
 * empty-answer dialog against the test server's fixed pharmacies. tuesdayLunchWithClosed sets the
 * presenter to include closed pharmacies at a custom date and time, then reloads and waits for a
 * new adapter. codes and near compare lists and camera targets. The main test taps a marker,
 * swipes the cards and drags the map. After each step it runs the looper's clock forward, then
 * reads the snapped card, the camera target and the icons.
 */
package com.branoza.federfarma.trovafarmacie;

import static com.branoza.federfarma.trovafarmacie.MapScreen.eventually;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.branoza.federfarma.AppHost;
import com.branoza.federfarma.AppTestRunner;
import com.branoza.federfarma.R;
import com.branoza.federfarma.Utils.Utils;
import com.branoza.federfarma.application.model.farmacie.Farmacia;
import com.branoza.federfarma.application.model.farmacie.FarmacieCluster;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.Cluster;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(AppTestRunner.class)
public class TrovaFarmacieAroundMeTest {

    /** Between Farmacia Aurora (MI0001, nearest) and Farmacia dei Tigli (MI0002). */
    static final double LAT = 45.4633, LNG = 9.1913;

    /**
     * Shows the closed ones too, at next Tuesday 13:00: MI0002 is on duty, MI0001 and MI0004 are closed for lunch,
     * MI0003 and MI0005 are open. The filters popup sets the same presenter values before reloading.
     */
    static List<Farmacia> tuesdayLunchWithClosed(MapScreen s) {
        // The filter values are set first and the adapter is captured before onServicesSearch, so
        // the wait can only end on the answer to this reload.
        s.presenter().onOnlyOpenedButtonClick(false);
        // LocalDate's toString is yyyy-MM-dd, so the value reads as that date followed by
        // 13:00:00; next() always moves to a later Tuesday, never today.
        s.presenter().applyFilter("custom", LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.TUESDAY)) + " 13:00:00");
        RecyclerView.Adapter<?> before = s.list.getAdapter();
        s.presenter().onServicesSearch(true);
        return s.awaitCards(before);
    }

    static String codes(List<Farmacia> cards) {
        // Arrays.toString gives the "[MI0001, MI0002]" form that the expected strings use.
        return Arrays.toString(cards.stream().map(Farmacia::getCodRegionale).toArray());
    }

    static boolean near(LatLng a, LatLng b) {
        // 1e-4 degrees of latitude is about 11 m, a tolerance for the camera's rounding of the
        // target.
        return Math.abs(a.latitude - b.latitude) < 1e-4 && Math.abs(a.longitude - b.longitude) < 1e-4;
    }

    @Test
    public void pharmaciesAroundMeShowAsCardsAndMarkersThatFollowTapsSwipesAndDrags() throws Exception {
        AppHost.gpsFix(LAT, LNG);
        // Saving MI0003 and MI0004 as favourites before launch is what gives their markers the
        // _fav drawables checked below.
        Utils.savePreferite(AppHost.app(), new ArrayList<>(Arrays.asList("MI0003", "MI0004")));
        MapScreen s = new MapScreen(AppHost.launch(true).get());
        s.awaitCards(null);
        List<Farmacia> cards = tuesdayLunchWithClosed(s);

        assertTrue(s.request(), s.request().startsWith("/api/v2.2/farmacie/vicine?lat=45.4633&lng=9.1913&"));
        // All five come back, closed ones included, with MI0001, the nearest, first.
        assertEquals("[MI0001, MI0002, MI0003, MI0004, MI0005]", codes(cards));
        eventually("0.3 Km da te", () -> s.text(0, R.id.directions));
        assertEquals("Farmacia Aurora", s.text(0, R.id.ragSoc));
        assertEquals("Via delle Rondini 4 20121 Milano", s.text(0, R.id.address));
        assertEquals("Chiusa", s.text(0, R.id.status));
        // Only the nearest card shows the pin; the on-duty card shows the turno badge instead.
        assertEquals(View.VISIBLE, s.card(0).findViewById(R.id.nearestPin).getVisibility());
        assertEquals(View.GONE, s.card(0).findViewById(R.id.turno).getVisibility());
        assertEquals("Aperta", s.text(1, R.id.status));
        assertEquals(View.VISIBLE, s.card(1).findViewById(R.id.turno).getVisibility());
        assertEquals(View.GONE, s.card(1).findViewById(R.id.nearestPin).getVisibility());
        // Icons are polled because clustering runs on other threads; green or orange follows the
        // open state, _fav marks the saved favourites, and _big marks the selected pharmacy.
        eventually("farmacia_orange_big", () -> s.icon(101));
        eventually("farmacia_green", () -> s.icon(102));
        eventually("farmacia_green_fav", () -> s.icon(103));
        eventually("farmacia_orange_fav", () -> s.icon(104));

        // a tap on the marker of MI0002 centres it, makes it big and brings its card
        View map = s.fragment.getView().findViewWithTag("ffmap");
        // The marker's projected screen point must fall inside the map view, or the tap below
        // would miss it.
        Point p = s.fragment.map.getProjection().toScreenLocation(cards.get(1).getPosition());
        assertTrue(p.x > 0 && p.x < map.getWidth() && p.y > 0 && p.y < map.getHeight());
        // The tap lands just above the position, inside the marker image, which the map draws
        // above its bottom-centre anchor.
        MapScreen.tap(map, p.x, p.y - 5);
        // Selecting the marker snaps the list to card 1 and moves the camera onto that pharmacy.
        assertEquals(1, s.snapped());
        assertTrue(near(cards.get(1).getPosition(), s.fragment.map.getCameraPosition().target));
        eventually("farmacia_green_big", () -> s.icon(102));
        // The marker that was big before drops back to its normal drawable.
        eventually("farmacia_orange", () -> s.icon(101));

        // a swipe to the next card moves the map to its pharmacy
        MapScreen.drag(s.list, s.list.getWidth() * 0.8f, 50, s.list.getWidth() * 0.1f, 50);
        assertEquals(2, s.snapped());
        assertTrue(near(cards.get(2).getPosition(), s.fragment.map.getCameraPosition().target));
        eventually("farmacia_green_fav_big", () -> s.icon(103));
        // String.valueOf keeps the poll going while card 2's view is still null.
        eventually("08:00 - 22:00", () -> String.valueOf(s.text(2, R.id.orari)).trim());

        // a drag asks for the pharmacies of the visible area
        RecyclerView.Adapter<?> before = s.list.getAdapter();
        // Dragging the map moves the camera, and the next search asks by visible area; its path
        // has no vicine segment.
        MapScreen.drag(map, 100, 100, 110, 300);
        cards = s.awaitCards(before);
        assertTrue(s.request(), s.request().startsWith("/api/v2.2/farmacie?"));
        // After the drag only MI0003 lies in the visible area.
        assertEquals("[MI0003]", codes(cards));

        // with a service chosen in the filters, the cards list the pharmacy's services, the chosen ones first
        s.presenter().getServiziDisponibili().stream().filter(x -> x.getSlug().equals("noleggio-ausili")).forEach(x -> x.setSelected(true));
        before = s.list.getAdapter();
        s.presenter().onServicesSearch(true);
        s.awaitCards(before);
        // The chosen service is listed first, followed by the pharmacy's other services.
        eventually("Noleggio ausili sanitari, Misurazione della pressione", () -> s.text(0, R.id.servizi));
    }

    @Test
    public void farFromThemTheyShowAsOneCluster() throws Exception {
        // From this position and the map's zoom, all five pharmacies are close enough together to
        // merge into a single cluster.
        AppHost.gpsFix(45.58, 9.27);
        MapScreen s = new MapScreen(AppHost.launch(true).get());
        s.awaitCards(null);
        tuesdayLunchWithClosed(s);
        FarmacieClusterRenderer r = (FarmacieClusterRenderer) s.fragment.mClusterManager.getRenderer();
        // The wait ends once any cluster has a marker; its result is not asserted, because the
        // checks below fail on their own if it timed out.
        AppHost.waitFor(() -> s.fragment.mClusterManager.getAlgorithm().getClusters(s.fragment.map.getCameraPosition().zoom).stream()
                .anyMatch(c -> r.getMarker((Cluster<FarmacieCluster>) c) != null), 10000);
        List<Cluster<FarmacieCluster>> clusters = new ArrayList<>(s.fragment.mClusterManager.getAlgorithm().getClusters(s.fragment.map.getCameraPosition().zoom));
        assertEquals(1, clusters.size());
        assertEquals(5, clusters.get(0).getSize());
        assertNotNull(r.getMarker(clusters.get(0)));
        // Inside a drawn cluster, the single pharmacies get no marker of their own.
        assertNull(r.getMarker(clusters.get(0).getItems().iterator().next()));
    }

    @Test
    public void anEmptyAnswerShowsTheNoResultDialog() throws Exception {
        // The test server has no pharmacy near this position, so the answer is empty; the dialog
        // can take up to 20 seconds to appear.
        AppHost.gpsFix(44.0, 10.0);
        MapScreen s = new MapScreen(AppHost.launch(true).get());
        AppHost.waitFor(() -> MapScreen.shown(s.activity.getString(R.string.noresult_dialog_message)), 20000);
        assertTrue(MapScreen.shown(s.activity.getString(R.string.noresult_dialog_message)));
    }
}
