/*
 * Tests the map screen's address search. The app is launched with launch(false) and no GPS fix, so
 * the first nearby request is centred at 45.4642, 9.19. Typing an address with a leading space and
 * mixed case and pressing search reloads around the point found for it. Distances are measured
 * from that point: the first card shows zero km, the search marker appears and the camera moves
 * there. An unknown place ends in a toast.
 */
package com.branoza.federfarma.trovafarmacie;

import static com.branoza.federfarma.trovafarmacie.MapScreen.eventually;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;

import androidx.recyclerview.widget.RecyclerView;

import com.branoza.federfarma.AppHost;
import com.branoza.federfarma.AppTestRunner;
import com.branoza.federfarma.R;
import com.branoza.federfarma.application.model.farmacie.Farmacia;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(AppTestRunner.class)
public class AddressSearchTest {

    @Test
    public void searchesMilanoWithoutPermissionThenTheTypedPlace() throws Exception {
        MapScreen s = new MapScreen(AppHost.launch(false).get());
        s.awaitCards(null);
        assertTrue(s.request(), s.request().startsWith("/api/v2.2/farmacie/vicine?lat=45.4642&lng=9.19&"));
        TrovaFarmacieAroundMeTest.tuesdayLunchWithClosed(s);

        // The previous adapter is passed in so awaitCards can tell the cards of the new answer
        // apart from those already shown.
        RecyclerView.Adapter<?> before = s.list.getAdapter();
        s.fragment.searchField.setText(" ripa dei SALICI");
        s.fragment.searchField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        List<Farmacia> cards = s.awaitCards(before);
        assertTrue(s.request(), s.request().startsWith("/api/v2.2/farmacie/vicine?lat=45.4521&lng=9.1757&"));
        // dislat and dislng equal to the searched point mean the distances are measured from it,
        // not from where the user is.
        assertTrue(s.request(), s.request().contains("&dislat=45.4521&dislng=9.1757&"));
        assertEquals("MI0003", cards.get(0).getCodRegionale());
        eventually(s.activity.getString(R.string.labelkm0), () -> s.text(0, R.id.directions));
        // The other cards give the distance from the searched point in kilometres with one
        // decimal, for example "0.8 Km dal punto cercato".
        assertTrue(s.text(1, R.id.directions), s.text(1, R.id.directions).matches("\\d+\\.\\d Km dal punto cercato"));
        eventually("search_marker", () -> s.icon(TrovaFarmaciePresenter.SEARCH_MARKER_ID));
        assertTrue(TrovaFarmacieAroundMeTest.near(new LatLng(45.4521, 9.1757), s.fragment.map.getCameraPosition().target));

        s.fragment.searchField.setText("Atlantide");
        s.fragment.searchField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        eventually("Indirizzo non trovato", ShadowToast::getTextOfLatestToast);
    }
}
