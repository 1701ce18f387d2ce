/*
 * Tests the filters popup on the Milan map: the list of services, the "new" tag on recently
 * updated ones, and applying one time button, the closed pharmacies and one service. Applying
 * closes the popup, sets the badge to 3, sends those filters and brings back cards that list the
 * chosen service first.
 */
package com.branoza.federfarma.trovafarmacie;

import static com.branoza.federfarma.trovafarmacie.MapScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.branoza.federfarma.AppHost;
import com.branoza.federfarma.AppTestRunner;
import com.branoza.federfarma.R;
import com.branoza.federfarma.application.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Collections;

import okhttp3.HttpUrl;

@RunWith(AppTestRunner.class)
public class FiltersPopupTest {

    /** The row of the filters' service list that shows that name. */
    static View service(View filters, String name) {
        ViewGroup list = filters.findViewById(R.id.servicesList);
        for (int i = 1; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.cb).equals(name))
                return list.getChildAt(i);
        }
        throw new AssertionError(name);
    }

    @Test
    public void appliedFiltersSetTheBadgeAndReloadWithThem() throws Exception {
        MainActivity a = MapScreen.launchMilan();
        View filters = MapScreen.openFilters(a);

        // the server's nine services; "new" for those updated within 60 days (45 days ago yes, 90 no)
        assertEquals(10, ((ViewGroup) filters.findViewById(R.id.servicesList)).getChildCount());
        assertEquals(View.VISIBLE, service(filters, "Consegna a domicilio").findViewById(R.id.labelTag).getVisibility());
        assertEquals(View.INVISIBLE, service(filters, "Noleggio ausili sanitari").findViewById(R.id.labelTag).getVisibility());

        filters.findViewById(R.id.btn2).performClick();
        filters.findViewById(R.id.checkbox_showClosed).performClick();
        service(filters, "Misurazione della pressione").findViewById(R.id.cb).performClick();
        // The time shown in the popup must equal characters 11 to 16 of refdate, the HH:mm part of
        // "yyyy-MM-dd HH:mm:ss".
        String time = text(filters, R.id.searchTime);
        HttpUrl request = MapScreen.apply(a, filters);

        assertNull(MapScreen.popup());
        // The badge counts three: the time button, the closed pharmacies and the one service.
        assertEquals("3", MapScreen.badge(a));
        assertEquals(time, request.queryParameter("refdate").substring(11, 16));
        assertEquals("1", request.queryParameter("chiuse"));
        assertEquals(Collections.singletonList("misurazione-pressione"), request.queryParameterValues("servizi[]"));
        // the answer holds only pharmacies with that service; cards list the selected services first
        assertTrue(text(MapScreen.cards(a).getChildAt(0), R.id.servizi).startsWith("Misurazione della pressione"));
    }
}
