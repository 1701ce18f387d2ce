/*
 * Opens the hours popup from the first Milan card and checks its week: seven pages and seven
 * bullets, a subtitle from today to six days later, the first page current, today's page marked,
 * and close dismissing it.
 */
package com.branoza.federfarma.trovafarmacie;

import static com.branoza.federfarma.trovafarmacie.MapScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.branoza.federfarma.AppHost;
import com.branoza.federfarma.AppTestRunner;
import com.branoza.federfarma.R;
import com.branoza.federfarma.application.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

@RunWith(AppTestRunner.class)
public class OrariPopupTest {

    @Test
    public void cardHoursOpenTheWeekFromToday() throws Exception {
        MainActivity a = MapScreen.launchMilan();
        // the first card is open now, so it has hours
        MapScreen.cards(a).getChildAt(0).findViewById(R.id.orari).performClick();

        View popup = MapScreen.popup();
        assertNotNull(popup);
        ViewPager days = popup.findViewById(R.id.orari_turni_box);
        // The pager's adapter is set only when the hours answer arrives, so the test polls for up
        // to 10 seconds before reading the count.
        assertTrue(AppHost.waitFor(() -> days.getAdapter() != null, 10000));
        assertEquals(7, days.getAdapter().getCount());
        assertEquals(7, ((ViewGroup) popup.findViewById(R.id.bulletsContainer)).getChildCount());
        DateTimeFormatter shown = DateTimeFormatter.ofPattern("dd/MM/yyyy");
        LocalDate today = LocalDate.now();
        // The range spans today to today plus six days in dd/MM/yyyy, matching the seven pages
        // counted above.
        assertEquals("(" + today.format(shown) + " - " + today.plusDays(6).format(shown) + ")", text(popup, R.id.subtitle2));
        assertEquals(0, days.getCurrentItem());
        // Only the pages the ViewPager has laid out are its children, so this checks those: the
        // today marker is visible exactly on the page whose date is today.
        for (int i = 0; i < days.getChildCount(); i++) {
            View page = days.getChildAt(i);
            assertEquals(text(page, R.id.date).equals(today.format(shown)), page.findViewById(R.id.today).getVisibility() == View.VISIBLE);
        }

        popup.findViewById(R.id.close).performClick();
        // popup() returns null as soon as the window stops showing, so this proves that close
        // dismissed it.
        assertNull(MapScreen.popup());
    }
}
