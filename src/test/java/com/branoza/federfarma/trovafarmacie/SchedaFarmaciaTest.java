/*
 * Walks through a pharmacy's detail popup from end to end. After turning on closed pharmacies in
 * the filters, it opens an on-duty card, whose warning dialog comes before the detail, closes it,
 * and then opens the card of the nearest pharmacy. It checks the texts, images, week of hours,
 * services and news that the answer fills in, then taps each action and reads the intent that was
 * started. tap clicks a view and pops the next started activity from the activity's shadow queue,
 * so each call consumes one recorded intent.
 */
package com.branoza.federfarma.trovafarmacie;

import static com.branoza.federfarma.trovafarmacie.MapScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.branoza.federfarma.AppHost;
import com.branoza.federfarma.AppTestRunner;
import com.branoza.federfarma.R;
import com.branoza.federfarma.application.activity.book.BookActivity;
import com.branoza.federfarma.application.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

@RunWith(AppTestRunner.class)
public class SchedaFarmaciaTest {

    private static Intent tap(MainActivity a, View detail, int id) {
        detail.findViewById(id).performClick();
        // Returns null when the click started nothing; the caller's getDataString would then throw
        // instead of failing an assertion.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void detailShowsTheAnswerAndStartsItsActions() throws Exception {
        MainActivity a = MapScreen.launchMilan();
        // with the closed ones every Milan pharmacy is listed, Farmacia Aurora (the nearest) first
        View filters = MapScreen.openFilters(a);
        // Ticking the closed-pharmacies box before apply makes the reload list every pharmacy, so
        // both cards searched below exist; apply waits for the new adapter.
        filters.findViewById(R.id.checkbox_showClosed).performClick();
        MapScreen.apply(a, filters);

        // one of them is on duty every day: its warning comes before its detail
        MapScreen.openDetail(MapScreen.card(a, c -> c.findViewById(R.id.turno).getVisibility() == View.VISIBLE))
                .findViewById(R.id.close).performClick();
        // The detail must be gone before the next openDetail, which waits for a popup showing the
        // other pharmacy's name.
        assertNull(MapScreen.popup());

        View d = MapScreen.openDetail(MapScreen.card(a, c -> text(c, R.id.ragSoc).equals("Farmacia Aurora")));
        assertEquals("Via delle Rondini 4 20121 Milano", text(d, R.id.address));
        assertTrue(text(d, R.id.directions).endsWith("Km da te"));
        assertEquals("Tel: 02 5550101", text(d, R.id.tel));
        assertEquals("Sito: https://aurora.farmacia.example", text(d, R.id.sito));
        assertEquals("E-mail: info@aurora.farmacia.example", text(d, R.id.mail));
        // No favourites were saved in this test, so the favourite button starts off not activated.
        assertFalse(d.findViewById(R.id.favorite).isActivated());
        // two images, loaded through Picasso from the server (160x100 pictures)
        ViewPager images = d.findViewById(R.id.images_box);
        assertEquals(2, images.getAdapter().getCount());
        assertEquals(2, ((ViewGroup) d.findViewById(R.id.bulletsContainer)).getChildCount());
        // Images load on another thread; the test polls up to 10 seconds until the first page's
        // drawable is 160 wide, the width of the served pictures.
        assertTrue(AppHost.waitFor(() -> ((ImageView) images.getChildAt(0)).getDrawable().getIntrinsicWidth() == 160, 10000));
        // the week from today, today marked
        DateTimeFormatter shown = DateTimeFormatter.ofPattern("dd/MM/yyyy");
        assertEquals("(" + LocalDate.now().format(shown) + " - " + LocalDate.now().plusDays(6).format(shown) + ")", text(d, R.id.orari_string));
        RecyclerView week = d.findViewById(R.id.orari_turni_box);
        assertEquals(7, week.getAdapter().getItemCount());
        // Today is the first row and the only marked one; the second row checks that the marker is
        // not shown on every row.
        assertEquals(View.VISIBLE, week.getChildAt(0).findViewById(R.id.today).getVisibility());
        assertEquals(View.GONE, week.getChildAt(1).findViewById(R.id.today).getVisibility());
        // the smooth scroll to today lays the days out while the box is still empty: they must still show
        assertTrue(week.getHeight() > 0 && week.getChildAt(0).getHeight() > 0);
        RecyclerView booking = d.findViewById(R.id.booking_services_box), others = d.findViewById(R.id.services_box);
        assertEquals("Tampone antigenico", text(booking.getChildAt(0), R.id.name));
        assertEquals(2, booking.getAdapter().getItemCount());
        assertEquals("Misurazione della pressione", text(others.getChildAt(0), R.id.name));
        assertEquals(2, others.getAdapter().getItemCount());
        RecyclerView news = d.findViewById(R.id.news_box);
        assertEquals("Sabato misurazione gratuita della pressione.", text(news.getChildAt(0), R.id.descrizione));

        // The address and the location button both start turn-by-turn navigation to the same
        // coordinates, in driving mode (mode=d).
        assertEquals("google.navigation:q=45.4655,9.188&mode=d", tap(a, d, R.id.address).getDataString());
        assertEquals("google.navigation:q=45.4655,9.188&mode=d", tap(a, d, R.id.myLocation).getDataString());
        assertEquals("https://aurora.farmacia.example", tap(a, d, R.id.sito).getDataString());
        Intent mail = tap(a, d, R.id.mail);
        // Mail goes through a chooser; the wrapped intent in EXTRA_INTENT carries the address as
        // the scheme-specific part of its data.
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        assertEquals("info@aurora.farmacia.example", ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getData().getSchemeSpecificPart());
        // the call: CALL_PHONE is asked first, the call starts when it is granted
        d.findViewById(R.id.tel).performClick();
        // The tel click only asks for CALL_PHONE, with the activity's own request code; no call
        // intent exists until the result comes back.
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(222, asked.requestCode);
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        // The grant is applied on the application shadow before the callback, so a permission
        // check inside the handler sees it as granted.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Robolectric records the request without answering it, so the test delivers the result to
        // the activity itself.
        a.onRequestPermissionsResult(222, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Unlike the taps above, the call is read from the application's started-activity queue.
        Intent call = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:02 5550101", call.getDataString());

        // a bookable service opens its booking page; another service starts nothing
        booking.getChildAt(0).performClick();
        Intent book = shadowOf(a).getNextStartedActivity();
        assertEquals(BookActivity.class.getName(), book.getComponent().getClassName());
        // The booking address ends with the pharmacy code and the service slug; the pharmacy name
        // travels as its own extra.
        assertTrue(book.getStringExtra("url").endsWith("/prenota/MI0001/tampone-antigenico"));
        assertEquals("Farmacia Aurora", book.getStringExtra("farmaciaName"));
        while (shadowOf(a).getNextStartedActivity() != null) ;
        others.getChildAt(0).performClick();
        // A service that cannot be booked must leave the queue empty.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
