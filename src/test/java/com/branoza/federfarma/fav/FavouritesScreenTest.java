/*
 * Tests the favourites screen. Regional codes are written straight to the saved list, as a star
 * would save them, and then the screen is opened from the menu. The first test drives one item's
 * taps: the address leads to navigation, the mail icon to a chooser, the phone icon to a call
 * after the permission round trip, and the item itself to a detail popup that back closes. The
 * second test covers the empty message, a closed-down pharmacy that a dialog announces and that is
 * dropped from the list only on OK, and removal confirmed after a long press. Dialogs are matched
 * by message because other dialogs may show at the same time.
 */
package com.branoza.federfarma.fav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.branoza.federfarma.AppHost;
import com.branoza.federfarma.AppTestRunner;
import com.branoza.federfarma.R;
import com.branoza.federfarma.Utils.Utils;
import com.branoza.federfarma.application.activity.main.MainActivity;
import com.branoza.federfarma.application.activity.main.MenuAndBackTest;
import com.branoza.federfarma.trovafarmacie.MapScreen;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(AppTestRunner.class)
public class FavouritesScreenTest {

    /**
     * Sets a Milan GPS fix, launches, and saves the given codes in order as the favourites; with
     * no codes it saves an empty list.
     */
    private static MainActivity launchWithFavourites(String... codes) throws Exception {
        AppHost.gpsFix(AppHost.MILANO_LAT, AppHost.MILANO_LNG);
        MainActivity activity = AppHost.launch(true).get();
        // as the star on a card or in the detail popup saves them
        Utils.savePreferite(activity, new ArrayList<>(Arrays.asList(codes)));
        return activity;
    }

    /** The showing dialog with that message (the remote notice may come on top of it). */
    private static AlertDialog dialog(String message) {
        // A one-element array lets the lambda hand back what it finds; if several showing dialogs
        // match, the last one in shown order is kept.
        AlertDialog[] found = new AlertDialog[1];
        // Polls for up to 5000 ms, and the message is the assertion text, so a timeout names the
        // dialog that never showed.
        assertTrue(message, AppHost.waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d.isShowing() && message.equals(MapScreen.message(d)))
                    found[0] = (AlertDialog) d;
            return found[0] != null;
        }, 5000));
        return found[0];
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Each press is followed by AppHost.idle, so the checks right after a press see its
        // effects.
        AppHost.idle();
    }

    @Test
    public void showsTheSavedFavouritesWithTheirTaps() throws Exception {
        MainActivity activity = launchWithFavourites("MI0001", "MI0002");
        MenuAndBackTest.show(activity, R.id.button_farmaciePreferite);
        RecyclerView list = activity.findViewById(R.id.favList);
        assertTrue(AppHost.waitFor(() -> list.getChildCount() == 2, 5000));
        View item = list.getChildAt(0);
        assertEquals("Farmacia Aurora", MapScreen.text(item, R.id.ragSoc));
        assertEquals("Farmacia dei Tigli", MapScreen.text(list.getChildAt(1), R.id.ragSoc));

        TextView address = item.findViewById(R.id.address);
        assertEquals("Via delle Rondini 4 20121 Milano", address.getText().toString());
        // The address is linked through ClickableSpans rather than a click listener, so every span
        // found over the whole text is clicked directly.
        for (ClickableSpan span : ((Spanned) address.getText()).getSpans(0, address.length(), ClickableSpan.class))
            span.onClick(address);
        // The navigation URI carries the pharmacy's coordinates, "45.4655,9.188" here, with
        // mode=d.
        assertEquals("google.navigation:q=45.4655,9.188&mode=d", shadowOf(activity).getNextStartedActivity().getDataString());

        item.findViewById(R.id.mail).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("info@aurora.farmacia.example",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData().getSchemeSpecificPart());

        item.findViewById(R.id.tel).performClick();
        // The first tap only asks for CALL_PHONE with request code 222; the dial intent appears
        // only after the result is delivered below.
        assertEquals(222, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        // The shadow grant is set before the result is delivered, so a permission check made by
        // the app agrees with the GRANTED answer.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.onRequestPermissionsResult(222, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("tel:02 5550101", shadowOf(activity).getNextStartedActivity().getData().toString());

        item.performClick();
        PopupWindow popup = shadowOf(AppHost.app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The popup shows at once but fills later, hence the wait on the pharmacy's name inside
        // it.
        assertTrue(AppHost.waitFor(() -> "Farmacia Aurora".equals(MapScreen.text(popup.getContentView(), R.id.ragSoc)), 5000));
        // Back must close the popup and leave the inner content frame visible.
        activity.onBackPressed();
        assertFalse(popup.isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.content_frame_inner).getVisibility());
    }

    /** None saved: the message; closed-down ones leave the saved list on OK; a confirmed long press removes one. */
    @Test
    public void theSavedListLosesClosedDownAndRemovedPharmacies() throws Exception {
        MainActivity activity = launchWithFavourites();
        MenuAndBackTest.show(activity, R.id.button_farmaciePreferite);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noFavMessage).getVisibility());

        // The fragment from the first visit is kept so the test can check, after the screen is
        // reopened, that it no longer receives EventBus events.
        Fragment first = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame_inner);

        Utils.savePreferite(activity, new ArrayList<>(Arrays.asList("MI0006", "MI0001")));
        MenuAndBackTest.show(activity, R.id.button_farmaciePreferite);
        // the screen of the first visit is gone, and with it its events
        assertFalse(EventBus.getDefault().isRegistered(first));
        AlertDialog closed = dialog(activity.getString(R.string.cessata_1, "Farmacia Vecchio Ponte"));
        // Showing the dialog alone must leave the saved list as it was; the POSITIVE press then
        // drops the closed-down code and keeps MI0001.
        assertEquals(Arrays.asList("MI0006", "MI0001"), Utils.getPreferite(activity));
        press(closed, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Collections.singletonList("MI0001"), Utils.getPreferite(activity));
        RecyclerView list = activity.findViewById(R.id.favList);
        assertTrue(AppHost.waitFor(() -> list.getChildCount() == 1, 5000));
        assertEquals("Farmacia Aurora", MapScreen.text(list.getChildAt(0), R.id.ragSoc));

        // a finger held on the item, then lifted: the confirmation, and not the tap's detail popup
        View item = list.getChildAt(0);
        // A down event, one second of main-looper time, and then an up event at the same point
        // count as a long press, so no tap popup may open.
        MapScreen.touch(item, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MapScreen.touch(item, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10);
        AppHost.idle();
        assertNull(MapScreen.popup());
        // The neutral button closes the confirmation without removing anything.
        press(dialog(activity.getString(R.string.favdelete)), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(Collections.singletonList("MI0001"), Utils.getPreferite(activity));
        // performLongClick brings the same confirmation; POSITIVE then removes the last favourite,
        // and the empty-list message comes back.
        list.getChildAt(0).performLongClick();
        press(dialog(activity.getString(R.string.favdelete)), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Collections.emptyList(), Utils.getPreferite(activity));
        assertTrue(AppHost.waitFor(() -> activity.findViewById(R.id.noFavMessage).getVisibility() == View.VISIBLE, 5000));
    }
}
