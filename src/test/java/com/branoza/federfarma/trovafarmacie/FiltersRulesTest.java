/*
 * Tests the filter rules and the badge count. Each hour button moves refdate ahead by its span,
 * "from 18:00" sets today at 18:00 and is enabled only before then, and a custom date followed by
 * a time sets an exact moment. Ticking closed pharmacies sends chiuse=1. Services go out as
 * repeated servizi[] values in tick order. "Only bookable" warns, forces the closed ones on, and
 * hides and unticks the services that cannot be booked. Resetting the date and closed boxes, or
 * all filters, leaves an empty badge.
 */
package com.branoza.federfarma.trovafarmacie;

import static com.branoza.federfarma.trovafarmacie.FiltersPopupTest.service;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import com.branoza.federfarma.AppHost;
import com.branoza.federfarma.AppTestRunner;
import com.branoza.federfarma.R;
import com.branoza.federfarma.application.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Collections;

import okhttp3.HttpUrl;

@RunWith(AppTestRunner.class)
public class FiltersRulesTest {

    /**
     * The format in which the app sends refdate, parsed back here to compare times.
     */
    private static final DateTimeFormatter REFDATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** Taps the view and applies; the refdate sent must be now plus the given time, within a minute. */
    private static HttpUrl applyAt(MainActivity a, int button, Duration plus) {
        // The expected time is taken before the tap, and a 60-second margin absorbs the time the
        // test takes; for example, 2 hours added at 10:00:00 accepts a sent time from 11:59:01 to
        // 12:00:59.
        View filters = MapScreen.openFilters(a);
        LocalDateTime expected = LocalDateTime.now().plus(plus);
        filters.findViewById(button).performClick();
        HttpUrl request = MapScreen.apply(a, filters);
        LocalDateTime sent = LocalDateTime.parse(request.queryParameter("refdate"), REFDATE);
        assertTrue(sent + " for " + expected, Math.abs(Duration.between(expected, sent).getSeconds()) < 60);
        return request;
    }

    @Test
    public void dateFiltersSetRefdateAndCountInTheBadge() throws Exception {
        MainActivity a = MapScreen.launchMilan();

        // btn1 adds one hour and btn2 two hours; the second choice replaces the first, so the
        // badge stays at 1 and closed pharmacies stay off.
        for (int h : new int[]{1, 2}) {
            HttpUrl request = applyAt(a, h == 1 ? R.id.btn1 : R.id.btn2, Duration.ofHours(h));
            assertEquals("0", request.queryParameter("chiuse"));
            assertEquals("1", MapScreen.badge(a));
        }

        // from 18:00: today at 18:00, offered only before 18:00
        View filters = MapScreen.openFilters(a);
        // Whether the button is enabled depends on the real clock, so the test compares it with
        // the current time instead of expecting one fixed value.
        assertEquals(LocalTime.now().isBefore(LocalTime.of(18, 0)), filters.findViewById(R.id.btn3).isEnabled());
        filters.findViewById(R.id.btn3).performClick();
        assertTrue(MapScreen.apply(a, filters).queryParameter("refdate").startsWith(LocalDate.now() + " 18:00:"));

        // custom: the date picker, then the time picker; with the closed ones too
        filters = MapScreen.openFilters(a);
        filters.findViewById(R.id.searchDate).performClick();
        LocalDate day = LocalDate.now().plusDays(3);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from zero, hence the minus one.
        date.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The time picker is opened by work posted after the date's OK, so the main looper must
        // run before it can be fetched as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(10, 15);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        filters.findViewById(R.id.checkbox_showClosed).performClick();
        HttpUrl request = MapScreen.apply(a, filters);
        assertTrue(request.queryParameter("refdate").startsWith(day + " 10:15:"));
        assertEquals("1", request.queryParameter("chiuse"));
        // Two filters: the custom date and time, and the closed pharmacies.
        assertEquals("2", MapScreen.badge(a));

        // "Adesso" goes back to now; without the closed ones no filter is left
        filters = MapScreen.openFilters(a);
        // Unticks closed, which the custom step left ticked, so that after the date reset no
        // filter remains and the badge is empty.
        filters.findViewById(R.id.checkbox_showClosed).performClick();
        assertEquals("0", applyAt(a, R.id.resetDateFilter, Duration.ZERO).queryParameter("chiuse"));
        assertEquals("", MapScreen.badge(a));
    }

    @Test
    public void servicesAndOnlyBookableFiltersAndTheReset() throws Exception {
        MainActivity a = MapScreen.launchMilan();

        View filters = MapScreen.openFilters(a);
        service(filters, "Misurazione della pressione").findViewById(R.id.cb).performClick();
        service(filters, "Test della glicemia").findViewById(R.id.cb).performClick();
        filters.findViewById(R.id.checkbox_showClosed).performClick();
        HttpUrl request = MapScreen.apply(a, filters);
        // The services are sent in the order they were ticked.
        assertEquals(Arrays.asList("misurazione-pressione", "test-glicemia"), request.queryParameterValues("servizi[]"));
        assertEquals("0", request.queryParameter("prenotabili"));
        assertEquals("2", MapScreen.badge(a));
        // in Milan only Farmacia Aurora offers both
        assertEquals(1, MapScreen.cards(a).getAdapter().getItemCount());

        // only bookable: a warning, the closed ones too, the services that can't be booked hidden and unselected
        filters = MapScreen.openFilters(a);
        CheckBox closed = filters.findViewById(R.id.checkbox_showClosed);
        CheckBox bookable = filters.findViewById(R.id.checkbox_showOnlyBookable);
        assertTrue(((CheckBox) service(filters, "Test della glicemia").findViewById(R.id.cb)).isChecked());
        // Closed was left ticked by the first apply; this click unticks it, so the check below
        // shows that "only bookable" ticks it again.
        closed.performClick();
        bookable.performClick();
        assertNotNull(MapScreen.dialog(R.string.msg_firstFilter));
        assertTrue(closed.isChecked());
        assertEquals(View.GONE, service(filters, "Test della glicemia").getVisibility());
        assertFalse(((CheckBox) service(filters, "Test della glicemia").findViewById(R.id.cb)).isChecked());
        assertEquals(View.VISIBLE, service(filters, "Elettrocardiogramma").getVisibility());
        request = MapScreen.apply(a, filters);
        assertEquals("1", request.queryParameter("prenotabili"));
        assertEquals("1", request.queryParameter("chiuse"));
        assertEquals(Collections.emptyList(), request.queryParameterValues("servizi[]"));
        // Two filters: only bookable and closed; the services it unticked no longer count.
        assertEquals("2", MapScreen.badge(a));
        // Aurora, dei Tigli and Il Melograno have services to book
        assertEquals(3, MapScreen.cards(a).getAdapter().getItemCount());

        // reset: nothing left
        filters = MapScreen.openFilters(a);
        filters.findViewById(R.id.resetFilters).performClick();
        // The reset clears "only bookable" in the popup, and the apply then sends zero for both
        // prenotabili and chiuse.
        assertFalse(((CheckBox) filters.findViewById(R.id.checkbox_showOnlyBookable)).isChecked());
        request = MapScreen.apply(a, filters);
        assertEquals("0", request.queryParameter("prenotabili"));
        assertEquals("0", request.queryParameter("chiuse"));
        assertEquals("", MapScreen.badge(a));
    }
}
