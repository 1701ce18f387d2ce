/*
 * Tests the star on a Milan pharmacy card. Tapping it saves the pharmacy by regional code, shows a
 * toast, and switches the map marker to an image whose resource name contains "_fav". The star in
 * the detail popup shows the same state, and tapping it there empties the list, restores the
 * marker and clears the card's star.
 */
package com.branoza.federfarma.trovafarmacie;

import static com.branoza.federfarma.trovafarmacie.MapScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.branoza.federfarma.AppHost;
import com.branoza.federfarma.AppTestRunner;
import com.branoza.federfarma.R;
import com.branoza.federfarma.Utils.Utils;
import com.branoza.federfarma.application.activity.main.MainActivity;
import com.branoza.federfarma.application.model.farmacie.FarmacieCluster;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(AppTestRunner.class)
public class FavoriteStarTest {

    /** The name of the image that the pharmacy's marker shows on the map. */
    private static String marker(MainActivity a, String name) {
        // Walks the items held by the cluster manager's algorithm and asks the renderer for the
        // marker of the item titled with that name; a matching item with no marker is skipped, and
        // the search goes on.
        FarmacieClusterManager<FarmacieCluster> markers = MapScreen.fragment(a).getClusterManager();
        for (FarmacieCluster item : markers.getAlgorithm().getItems()) {
            Marker m = item.getTitle().equals(name) ? ((FarmacieClusterRenderer) markers.getRenderer()).getMarker(item) : null;
            if (m != null)
                return a.getResources().getResourceEntryName(shadowOf(m.iconBitmap()).getCreatedFromResId());
        }
        // An empty result means no marker is shown, and it never contains "_fav".
        return "";
    }

    @Test
    public void starSavesTheFavouriteAndChangesTheMarker() throws Exception {
        MainActivity a = MapScreen.launchMilan();
        View card = MapScreen.cards(a).getChildAt(0);
        String name = text(card, R.id.ragSoc);
        assertFalse(card.findViewById(R.id.favorite).isActivated());
        assertFalse(marker(a, name).contains("_fav"));

        card.findViewById(R.id.favorite).performClick();
        assertTrue(card.findViewById(R.id.favorite).isActivated());
        assertEquals(name + " aggiunta ai preferiti", ShadowToast.getTextOfLatestToast());
        // saved by regional code
        assertEquals(1, Utils.getPreferite(a).size());
        assertTrue(Utils.getPreferite(a).get(0).startsWith("MI000"));
        // The marker is redrawn asynchronously, so the check polls for up to 5000 ms.
        assertTrue(AppHost.waitFor(() -> marker(a, name).contains("_fav"), 5000));

        // the detail shows it; its star takes it off again
        View star = MapScreen.openDetail(card).findViewById(R.id.favorite);
        assertTrue(star.isActivated());
        star.performClick();
        assertFalse(star.isActivated());
        assertEquals("Farmacia rimossa dai preferiti", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptyList(), Utils.getPreferite(a));
        // The card is looked up again by adapter position because the list may have rebound its
        // views since the first lookup.
        assertTrue(AppHost.waitFor(() -> !marker(a, name).contains("_fav")
                && !MapScreen.cards(a).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.favorite).isActivated(), 5000));
    }
}
