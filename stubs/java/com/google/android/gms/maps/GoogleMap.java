/*
 * Stand-in for Google Play services (Maps SDK), written for this project from its callers.
 * A renderer stand-in: no tiles, a plain background with each visible marker's icon at its
 * point, over a Web-Mercator camera (see Projection). The camera moves at once (moveCamera) or
 * in 16 ms frames over the given time (animateCamera); a drag pans it, a tap on a marker goes to
 * the marker-click listener. Listeners and callbacks run on the main thread, as a map's do:
 * move started, move on each change, then idle once the camera stops.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private static final int BACKGROUND = 0xFFE8E6E1;
    private static final int FRAME_MS = 16;
    private static final int DEFAULT_DURATION_MS = 300;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    /** Implemented by android-maps-utils; the plain surface shows no info windows. */
    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    /** Implemented by android-maps-utils; markers of the plain surface are not draggable. */
    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    /** Implemented by android-maps-utils; the plain surface shows no info windows. */
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    final View view;
    private final float tile;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private OnMapLoadedCallback loadedCallback;
    private OnCameraMoveStartedListener moveStartedListener;
    private OnCameraMoveListener moveListener;
    private OnCameraIdleListener idleListener;
    private OnMarkerClickListener markerClickListener;
    private Animation animation;
    private boolean dragging;
    private boolean movePosted;

    GoogleMap(Context context) {
        view = new Surface(context);
        tile = 256 * context.getResources().getDisplayMetrics().density;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** The plain surface draws no my-location layer. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    /** The plain surface draws no styled features, so any style is taken. */
    public boolean setMapStyle(MapStyleOptions style) {
        return true;
    }

    /** Called once, as soon as the map view has a size. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
        if (view.getWidth() > 0 && view.getHeight() > 0)
            handler.post(this::mapLoaded);
    }

    private void mapLoaded() {
        OnMapLoadedCallback callback = loadedCallback;
        loadedCallback = null;
        if (callback != null)
            callback.onMapLoaded();
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        moveStartedListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        moveListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, view);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public void clear() {
        markers.clear();
        view.invalidate();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** A projection of the current camera; it does not follow later moves. */
    public Projection getProjection() {
        return new Projection(camera, tile, view.getWidth(), view.getHeight());
    }

    /** Moves the camera at once; the move and idle listeners hear of it right after. */
    public void moveCamera(CameraUpdate update) {
        CameraPosition to = update.step.apply(getProjection());
        cancelAnimation();
        setCamera(to);
        if (!movePosted) {
            movePosted = true;
            handler.post(() -> {
                movePosted = false;
                moveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
                moved();
                idleIfStill();
            });
        }
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, DEFAULT_DURATION_MS, null);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        animateCamera(update, DEFAULT_DURATION_MS, callback);
    }

    /** A new move or a drag cancels a running animation: its callback hears onCancel. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        Animation next = new Animation(camera, update.step.apply(getProjection()), durationMs, callback);
        cancelAnimation();
        animation = next;
        handler.post(() -> {
            if (animation == next) {
                moveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
                next.run();
            }
        });
    }

    private void cancelAnimation() {
        Animation cancelled = animation;
        animation = null;
        if (cancelled != null && cancelled.callback != null)
            cancelled.callback.onCancel();
    }

    private void setCamera(CameraPosition to) {
        camera = to;
        view.invalidate();
    }

    private void moveStarted(int reason) {
        if (moveStartedListener != null)
            moveStartedListener.onCameraMoveStarted(reason);
    }

    private void moved() {
        if (moveListener != null)
            moveListener.onCameraMove();
    }

    private void idleIfStill() {
        if (animation == null && !dragging && idleListener != null)
            idleListener.onCameraIdle();
    }

    /** One camera animation, in world coordinates and zoom levels, a frame at a time. */
    private final class Animation implements Runnable {
        final CameraPosition from;
        final CameraPosition to;
        final long start = SystemClock.uptimeMillis();
        final int duration;
        final CancelableCallback callback;

        Animation(CameraPosition from, CameraPosition to, int duration, CancelableCallback callback) {
            this.from = from;
            this.to = to;
            this.duration = duration;
            this.callback = callback;
        }

        @Override
        public void run() {
            if (animation != this)
                return;
            double t = duration <= 0 ? 1 : Math.min(1, (SystemClock.uptimeMillis() - start) / (double) duration);
            setCamera(t < 1 ? new CameraPosition(Projection.fromWorld(
                    between(Projection.worldX(from.target.longitude), Projection.worldX(to.target.longitude), t),
                    between(Projection.worldY(from.target.latitude), Projection.worldY(to.target.latitude), t)),
                    (float) between(from.zoom, to.zoom, t)) : to);
            moved();
            if (t < 1) {
                handler.postDelayed(this, FRAME_MS);
                return;
            }
            animation = null;
            if (callback != null)
                callback.onFinish();
            idleIfStill();
        }

        private double between(double a, double b, double t) {
            return a + (b - a) * t;
        }
    }

    /** The map view: draws the markers, pans on a drag and hands marker taps on. */
    private final class Surface extends View {
        private final int touchSlop;
        private float downX, downY, lastX, lastY;

        Surface(Context context) {
            super(context);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            if (w > 0 && h > 0)
                handler.post(GoogleMap.this::mapLoaded);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(BACKGROUND);
            Projection projection = getProjection();
            for (Marker marker : markers) {
                if (!marker.isVisible())
                    continue;
                Bitmap icon = marker.iconBitmap();
                Point p = projection.toScreenLocation(marker.getPosition());
                canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight(), null);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = lastX = event.getX();
                    downY = lastY = event.getY();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                        dragging = true;
                        cancelAnimation();
                        moveStarted(OnCameraMoveStartedListener.REASON_GESTURE);
                    }
                    if (dragging) {
                        setCamera(new CameraPosition(Projection.offset(camera.target, lastX - event.getX(), lastY - event.getY(),
                                getProjection().scale(camera.zoom)), camera.zoom));
                        lastX = event.getX();
                        lastY = event.getY();
                        moved();
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (!dragging)
                        tap(event.getX(), event.getY());
                    // fall through
                case MotionEvent.ACTION_CANCEL:
                    if (dragging) {
                        dragging = false;
                        idleIfStill();
                    }
                    return true;
            }
            return false;
        }

        /** The topmost visible marker under the point goes to the listener; unhandled, the camera centres on it. */
        private void tap(float x, float y) {
            Projection projection = getProjection();
            for (int i = markers.size() - 1; i >= 0; i--) {
                Marker marker = markers.get(i);
                Bitmap icon = marker.iconBitmap();
                Point p = projection.toScreenLocation(marker.getPosition());
                if (marker.isVisible() && Math.abs(x - p.x) <= icon.getWidth() / 2f && y <= p.y && y >= p.y - icon.getHeight()) {
                    if (markerClickListener == null || !markerClickListener.onMarkerClick(marker))
                        animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                    return;
                }
            }
        }
    }
}
