package com.branoza.federfarma.trovafarmacie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.branoza.federfarma.AppHost;
import com.branoza.federfarma.R;
import com.branoza.federfarma.application.activity.main.MainActivity;

import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.function.Predicate;

import okhttp3.HttpUrl;
import retrofit2.Call;

/** The map screen as a user sees it in the map tests: cards, popups, dialogs, the filters' apply. */
public final class MapScreen {

    private MapScreen() {}

    /** Starts the app with a fix in Milan and waits for the cards and their lazy texts. */
    public static MainActivity launchMilan() throws IOException {
        AppHost.gpsFix(AppHost.MILANO_LAT, AppHost.MILANO_LNG);
        MainActivity a = AppHost.launch(true).get();
        assertTrue(AppHost.waitFor(() -> cards(a).getChildCount() > 0, 10000));
        settle();
        return a;
    }

    /** Runs the looper for about a second: lazy texts show 500 ms after their task ends. */
    public static void settle() {
        AppHost.waitFor(() -> false, 700);
    }

    public static RecyclerView cards(MainActivity a) {
        return a.findViewById(R.id.list);
    }

    public static TrovaFarmacieFragment fragment(MainActivity a) {
        return (TrovaFarmacieFragment) a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The card of the first pharmacy that matches, scrolled into view. */
    public static View card(MainActivity a, Predicate<View> match) {
        RecyclerView list = cards(a);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            AppHost.idle();
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
            if (h != null && match.test(h.itemView))
                return h.itemView;
        }
        throw new AssertionError("no such card");
    }

    /** The content of the popup on screen, or null. */
    public static View popup() {
        PopupWindow p = shadowOf(AppHost.app()).getLatestPopupWindow();
        return p != null && p.isShowing() ? p.getContentView() : null;
    }

    /** The dialog on screen with that message, or null. */
    public static Dialog dialog(int message) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView m = d.findViewById(android.R.id.message);
            if (d.isShowing() && m != null && m.getText().toString().equals(AppHost.app().getString(message)))
                return d;
        }
        return null;
    }

    public static View openFilters(MainActivity a) {
        a.findViewById(R.id.filtersIcon).performClick();
        AppHost.idle();
        return popup();
    }

    /** Taps apply, waits for the reloaded cards and gives the address of the request that the server got. */
    public static HttpUrl apply(MainActivity a, View filters) {
        RecyclerView.Adapter<?> before = cards(a).getAdapter();
        filters.findViewById(R.id.apply).performClick();
        assertTrue(AppHost.waitFor(() -> cards(a).getAdapter() != before, 10000));
        settle();
        Call<?> call = ((TrovaFarmaciePresenter) fragment(a).mPresenter).call;
        return call.request().url();
    }

    public static String badge(MainActivity a) {
        TextView badge = a.findViewById(R.id.filtersBadge);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    /** Taps the card's "open": the on-duty warning comes first for a pharmacy on duty; waits for the detail. */
    public static View openDetail(View card) {
        String name = text(card, R.id.ragSoc);
        card.findViewById(R.id.open).performClick();
        AppHost.idle();
        AlertDialog warning = (AlertDialog) dialog(R.string.turno_message);
        assertEquals(card.findViewById(R.id.turno).getVisibility() == View.VISIBLE, warning != null);
        if (warning != null)
            warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.waitFor(() -> popup() != null && text(popup(), R.id.ragSoc).equals(name)
                && popup().findViewById(R.id.root).getVisibility() == View.VISIBLE, 10000));
        return popup();
    }
}
