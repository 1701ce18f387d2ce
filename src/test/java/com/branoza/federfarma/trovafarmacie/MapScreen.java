package com.branoza.federfarma.trovafarmacie;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branoza.federfarma.AppHost;
import com.branoza.federfarma.application.activity.main.MainActivity;
import com.branoza.federfarma.application.model.farmacie.Farmacia;
import com.branoza.federfarma.application.model.farmacie.FarmacieCluster;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.function.Supplier;

/**
 * The map screen's parts that the tests of jobs 2, 3, 9 and 10 read and touch, as a user sees them. Camera moves
 * and delayed texts run on the looper's clock (settle); answers, clustering and card texts come from other threads
 * (awaitCards, eventually).
 */
final class MapScreen {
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
        settle();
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

    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
    }

    static void eventually(Object expected, Supplier<Object> actual) {
        AppHost.waitFor(() -> expected.equals(actual.get()), 10000);
        assertEquals(expected, actual.get());
    }

    static String message(Dialog d) {
        TextView m = d.findViewById(android.R.id.message);
        return m == null ? null : m.getText().toString();
    }

    static boolean shown(String message) {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> message.equals(message(d)));
    }

    /** A finger from one point of the view to another, in steps. */
    static void drag(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        touch(v, t, MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 10; i++)
            touch(v, t + i * 16, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
        touch(v, t + 176, MotionEvent.ACTION_UP, x1, y1);
        settle();
    }

    static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        touch(v, t, MotionEvent.ACTION_DOWN, x, y);
        touch(v, t + 50, MotionEvent.ACTION_UP, x, y);
        settle();
    }

    private static void touch(View v, long t, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }
}
