/*
 * Checks two kinds of hours text. The first is the text that LazyTextViewScheduleNewTask puts in a
 * card's LazyTextView for a pharmacy parsed from list JSON. The second is the set of week texts
 * that Utils.prepareOrari writes into an OrariResponse. cardHours builds a plain activity with the
 * text view inside an invisible frame, starts the task, and waits for the frame to turn visible
 * before reading the text.
 */
package com.branoza.federfarma.trovafarmacie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.branoza.federfarma.AppHost;
import com.branoza.federfarma.AppTestRunner;
import com.branoza.federfarma.Utils.Utils;
import com.branoza.federfarma.application.model.farmacie.DateFilter;
import com.branoza.federfarma.application.model.farmacie.Farmacia;
import com.branoza.federfarma.application.model.orari.OrariResponse;
import com.branoza.federfarma.application.widgets.LazyTextView;
import com.branoza.federfarma.application.widgets.LazyTextViewScheduleNewTask;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

@RunWith(AppTestRunner.class)
public class OrariTextTest {

    /** The hours text that a card (a view on screen) shows for a pharmacy of the list answer. */
    private static String cardHours(String json) {
        Farmacia f = new Gson().fromJson(json, Farmacia.class);
        // setup() takes the activity through to resumed, so the views are attached before the task
        // posts to them.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        LazyTextView orari = new LazyTextView(screen, null);
        FrameLayout card = new FrameLayout(screen);
        card.addView(orari);
        screen.setContentView(card);
        // The frame starts invisible, so its turning visible is the signal that the task ended;
        // the wait gives up after 5 seconds and fails the assertion.
        card.setVisibility(View.INVISIBLE);
        // The task is started by the constructor alone; the object is not kept.
        new LazyTextViewScheduleNewTask(orari, f, new DateFilter("", "", 0));
        assertTrue(AppHost.waitFor(() -> card.getVisibility() == View.VISIBLE, 5000));
        return orari.getText().toString().trim();
    }

    @Test
    public void cardHoursText() {
        String orario = "\"orario\":{\"inizio\":\"2026-03-02T08:30:00.000Z\",\"fine\":\"2026-03-02T12:30:00.000Z\"}";
        // A closed pharmacy with empty start and end strings gets the not-available text rather
        // than a blank.
        assertEquals("Orari non disponibili", cardHours("{\"isOpen\":false,\"orario\":{\"inizio\":\"\",\"fine\":\"\"}}"));
        // An open pharmacy that is not on duty shows its start and end times joined by " - ".
        assertEquals("08:30 - 12:30", cardHours("{\"isOpen\":true," + orario + "}"));
        // closed, or on duty (open all day, the card says so): no hours
        assertEquals("", cardHours("{\"isOpen\":false," + orario + "}"));
        assertEquals("", cardHours("{\"isOpen\":true,\"diTurno\":true," + orario + "}"));
    }

    @Test
    public void weekHoursText() {
        DateTimeFormatter server = DateTimeFormatter.ISO_LOCAL_DATE, shown = DateTimeFormatter.ofPattern("dd/MM/yyyy");
        LocalDate today = LocalDate.now();
        // The week starts yesterday, so today sits at index 1, and prepareOrari must pick it as
        // the current day; today has no slots, to test the placeholder.
        OrariResponse week = new Gson().fromJson("[{\"giorno\":\"" + today.minusDays(1).format(server) + "\",\"orari\":[\"08:30 - 12:30\",\"15:00 - 19:30\"]},"
                + "{\"giorno\":\"" + today.format(server) + "\",\"orari\":[]},{\"giorno\":\"" + today.plusDays(1).format(server) + "\",\"orari\":[\"09:00 - 13:00\"]}]", OrariResponse.class);

        Utils.prepareOrari(week);

        assertEquals(1, week.getCurrentDay());
        assertEquals("(" + today.minusDays(1).format(shown) + " - " + today.plusDays(1).format(shown) + ")", week.getSubtitle2());
        // The ISO yyyy-MM-dd day from the server is rewritten as dd/MM/yyyy under the GIORNO key.
        assertEquals(today.format(shown), week.get(1).get(OrariResponse.GIORNO));
        // Several slots are joined by a newline; for today's empty list, the next line expects the
        // placeholder instead.
        assertEquals("08:30 - 12:30\n15:00 - 19:30", week.get(0).get(OrariResponse.ORARI));
        assertEquals("Nessun orario disponibile", week.get(1).get(OrariResponse.ORARI));
        String name = (String) week.get(2).get(OrariResponse.NOME_GIORNO);
        // Only the capital first letter is checked, not the day name itself.
        assertEquals(Character.toUpperCase(name.charAt(0)), name.charAt(0));
    }
}
