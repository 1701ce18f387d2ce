/*
 * Drives MainActivity's drawer and Back handling as a user would, through clicks and onBackPressed
 * on a launched app. show, settle, title and innerShown are shared helpers, and other tests use
 * show to open a drawer screen. show opens the drawer with the menu button, taps one of the
 * drawer's buttons, and lets the animation run after each click. The checks read only what is on
 * screen: the bar title, whether content_frame_inner is visible and which fragment fills it, the
 * drawer's state, the bottom sheet's state and the popup's.
 */
package com.branoza.federfarma.application.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.branoza.federfarma.AppHost;
import com.branoza.federfarma.AppTestRunner;
import com.branoza.federfarma.R;
import com.branoza.federfarma.contatti.ContattiFragment;
import com.branoza.federfarma.credits.CreditsFragment;
import com.branoza.federfarma.faq.FAQFragment;
import com.branoza.federfarma.fav.FAVFragment;
import com.branoza.federfarma.numeriutili.NumeriUtiliFragment;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(AppTestRunner.class)
public class MenuAndBackTest {

    /** As a user: the menu button, then the drawer's button; the drawer's animation is let settle each time. */
    public static void show(MainActivity activity, int button) {
        activity.findViewById(R.id.menu_button).performClick();
        settle(activity);
        activity.findViewById(button).performClick();
        settle(activity);
    }

    static void settle(MainActivity activity) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Forty 16 ms frames move the looper's clock by 640 ms, and computeScroll is called by
        // hand after each frame to step the drawer's slide.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    static String title(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.bar_title)).getText().toString();
    }

    /**
     * content_frame_inner holds the drawer's screens over the map; when it is visible, one of
     * those screens is showing.
     */
    static boolean innerShown(MainActivity activity) {
        return activity.findViewById(R.id.content_frame_inner).getVisibility() == View.VISIBLE;
    }

    @Test
    public void theDrawerSwitchesScreensAndTheBarTitle() throws Exception {
        AppHost.gpsFix(AppHost.MILANO_LAT, AppHost.MILANO_LNG);
        MainActivity activity = AppHost.launch(true).get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        assertEquals("Trova farmacie", title(activity));

        activity.findViewById(R.id.menu_button).performClick();
        settle(activity);
        assertTrue(drawer.isDrawerOpen(Gravity.END));
        assertEquals("Menu", title(activity));
        String credits = ((TextView) activity.findViewById(R.id.credits_3)).getText().toString();
        // The third credits line is matched against a version and a date pattern with any
        // two-digit day; the message argument prints the actual text on failure.
        assertTrue(credits, credits.matches("Versione 1\\.60\\.00 del \\d\\d/07/2025"));
        TextView tos = activity.findViewById(R.id.tos_label);
        // Every clickable span of the terms label is clicked, and the next started activity is
        // expected to open the terms page.
        for (ClickableSpan span : ((Spanned) tos.getText()).getSpans(0, tos.length(), ClickableSpan.class))
            span.onClick(tos);
        assertEquals("https://www.pharmacy-association.example/farmacia-aperta-termini-di-servizio/",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // The same menu button closes the drawer and restores the map's title.
        activity.findViewById(R.id.menu_button).performClick();
        settle(activity);
        assertFalse(drawer.isDrawerOpen(Gravity.END));
        assertEquals("Trova farmacie", title(activity));

        // The three arrays are read by the same index: the button, the expected fragment class and
        // the bar title.
        int[] buttons = {R.id.button_farmaciePreferite, R.id.button_numeriUtili, R.id.button_faq, R.id.button_contatti,
                R.id.button_credits};
        Class<?>[] screens = {FAVFragment.class, NumeriUtiliFragment.class, FAQFragment.class, ContattiFragment.class,
                CreditsFragment.class};
        String[] titles = {"Farmacie preferite", "Numeri utili", "Domande frequenti", "Contatti", "Crediti"};
        for (int i = 0; i < buttons.length; i++) {
            show(activity, buttons[i]);
            assertFalse(drawer.isDrawerOpen(Gravity.END));
            assertTrue(innerShown(activity));
            assertTrue(screens[i].isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame_inner)));
            assertEquals(titles[i], title(activity));
        }
        // The map's button hides the inner frame rather than putting a fragment in it.
        show(activity, R.id.button_trovaFarmacie);
        assertFalse(innerShown(activity));
        assertEquals("Trova farmacie", title(activity));
    }

    /** Back's order, and the screen kept across a recreation (whose restored screens navigateTo finds by tag). */
    @Test
    public void backClosesSheetPopupAndDrawerBeforeLeavingAlsoAfterRecreation() throws Exception {
        AppHost.gpsFix(AppHost.MILANO_LAT, AppHost.MILANO_LNG);
        ActivityController<MainActivity> controller = AppHost.launch(true);
        show(controller.get(), R.id.button_contatti);
        Fragment map = controller.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Recreation replaces the activity, and the old map fragment is expected to have left
        // EventBus.
        controller.recreate();
        MainActivity activity = controller.get();
        AppHost.idle();
        assertFalse(EventBus.getDefault().isRegistered(map));
        assertTrue(innerShown(activity));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame_inner) instanceof ContattiFragment);
        assertEquals("Contatti", title(activity));
        // the map screen, under it, loads its list and brings the sheet up
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(activity.findViewById(R.id.bottom_sheet_root));
        // The map loads its list behind the inner screen, and the wait gives it up to 10 s.
        assertTrue(AppHost.waitFor(() -> sheet.getState() == BottomSheetBehavior.STATE_EXPANDED, 10000));

        // The first Back closes the restored inner screen, not the sheet.
        activity.onBackPressed();
        assertFalse(innerShown(activity));
        assertEquals("Trova farmacie", title(activity));
        // again, now found by tag: Back is the screen's, not the hidden sheet's
        show(activity, R.id.button_contatti);
        // With the inner screen shown, Back closes it and leaves the sheet expanded.
        activity.onBackPressed();
        assertFalse(innerShown(activity));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
        // Only when no screen is over it does Back collapse the sheet.
        activity.onBackPressed();
        assertTrue(AppHost.waitFor(() -> sheet.getState() == BottomSheetBehavior.STATE_COLLAPSED, 2000));

        // Back closes the filters popup before anything behind it.
        activity.findViewById(R.id.filtersIcon).performClick();
        PopupWindow popup = shadowOf(AppHost.app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        activity.onBackPressed();
        assertFalse(popup.isShowing());

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // An open drawer also takes Back, and the activity stays.
        activity.findViewById(R.id.menu_button).performClick();
        settle(activity);
        activity.onBackPressed();
        settle(activity);
        assertFalse(drawer.isDrawerOpen(Gravity.END));
        assertFalse(activity.isFinishing());

        // With nothing left to close, Back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
