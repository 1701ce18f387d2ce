package com.branoza.federfarma.trovafarmacie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.branoza.federfarma.AppHost;
import com.branoza.federfarma.R;
import com.branoza.federfarma.application.activity.main.MainActivity;
import com.branoza.federfarma.application.model.farmacie.Farmacia;
import com.branoza.federfarma.application.model.farmacie.FarmacieCluster;

import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import okhttp3.HttpUrl;

import retrofit2.Call;

/**
 * The map screen as a user sees it in the map tests: cards, popups, dialogs, the filters' apply (static), and the
 * parts that the tests of jobs 2, 3, 9 and 10 read and touch (an instance per activity). Camera moves and delayed
 * texts run on the looper's clock (settleCamera); answers, clustering and card texts come from other threads
 * (awaitCards, eventually).
 */
public final class MapScreen {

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
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && AppHost.app().getString(message).equals(message(d)))
                return d;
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

    final MainActivity activity;
    final TrovaFarmacieFragment fragment;
    final RecyclerView list;

    MapScreen(MainActivity activity) {
        this.activity = activity;
        fragment = (TrovaFarmacieFragment) activity.getSupportFragmentManager().findFragmentById(com.branoza.federfarma.R.id.content_frame);
        list = fragment.list;
    }

    TrovaFarmaciePresenter presenter() {
        return (TrovaFarmaciePresenter) fragment.mPresenter;
    }

    /** The path and query of the last pharmacy list request. */
    String request() {
        return presenter().call.request().url().encodedPath() + "?" + presenter().call.request().url().query();
    }

    /** Waits for a new card list (each answer sets a new adapter), then lets the camera and the cards settle. */
    List<Farmacia> awaitCards(RecyclerView.Adapter<?> before) {
        AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter() != before && list.getChildCount() > 0, 20000);
        settleCamera();
        return cards();
    }

    List<Farmacia> cards() {
        return ((TrovaFarmaciePresenter.FarmacieAdapter) list.getAdapter()).farmacie_;
    }

    String text(int position, int id) {
        View card = list.getLayoutManager().findViewByPosition(position);
        return card == null ? null : ((TextView) card.findViewById(id)).getText().toString();
    }

    View card(int position) {
        return list.getLayoutManager().findViewByPosition(position);
    }

    int snapped() {
        return list.getLayoutManager().getPosition(fragment.snapHelper.findSnapView(list.getLayoutManager()));
    }

    /** The drawable name of the marker of a pharmacy (or of the search pin). */
    String icon(int id) {
        for (FarmacieCluster fc : fragment.mClusterManager.getAlgorithm().getItems()) {
            com.google.android.gms.maps.model.Marker m = fc.getId() != id ? null
                    : ((FarmacieClusterRenderer) fragment.mClusterManager.getRenderer()).getMarker(fc);
            if (m != null)
                return shadowOf(m.iconBitmap()).getDescription().replaceAll(".*drawable/", "");
        }
        return null;
    }

    static void settleCamera() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
    }

    static void eventually(Object expected, Supplier<Object> actual) {
        AppHost.waitFor(() -> expected.equals(actual.get()), 10000);
        assertEquals(expected, actual.get());
    }

    public static String message(Dialog d) {
        TextView m = d.findViewById(android.R.id.message);
        return m == null ? null : m.getText().toString();
    }

    public static boolean shown(String message) {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> message.equals(message(d)));
    }

    /** A finger from one point of the view to another, in steps. */
    static void drag(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        touch(v, t, MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 10; i++)
            touch(v, t + i * 16, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
        touch(v, t + 176, MotionEvent.ACTION_UP, x1, y1);
        settleCamera();
    }

    static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        touch(v, t, MotionEvent.ACTION_DOWN, x, y);
        touch(v, t + 50, MotionEvent.ACTION_UP, x, y);
        settleCamera();
    }

    public static void touch(View v, long t, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }
}
