package com.branoza.federfarma;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.branoza.federfarma.Utils.ViewUtils;
import com.branoza.federfarma.application.Global;
import com.branoza.federfarma.application.activity.main.MainActivity;
import com.branoza.federfarma.server.BackendServer;
import com.branoza.federfarma.trovafarmacie.FiltersDialogPopup;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host's part of a run, as Android and a user would do it: the stand-in server (one per JVM, set in the
 * federfarma.server property before the app reads it), Picasso's provider, the device's GPS fix, the launch of
 * MainActivity and the answer to the location permission dialog.
 */
public final class AppHost {

    public static final double MILANO_LAT = 45.4642, MILANO_LNG = 9.19;

    private static BackendServer server;
    /** The app that launch started, ended by quiesce as its process would end. */
    private static ActivityController<MainActivity> launched;

    private AppHost() {}

    /** AppTestRunner calls it before each test: the application reads the property when it is created. */
    public static synchronized BackendServer server() throws IOException {
        if (server == null) {
            androidPlatform();
            server = BackendServer.start();
            System.setProperty("federfarma.server", server.origin());
        }
        return server;
    }

    /**
     * Retrofit picks its platform once, from the VM's name: on the device's VM ("Dalvik") it delivers Call
     * callbacks on the main thread, as the app expects. This JVM names itself otherwise, so Retrofit's platform
     * is chosen while it reads as the device's VM.
     */
    private static void androidPlatform() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, AppHost.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /** Turns the GPS provider on and, when lat is not null, gives it a fix. */
    public static void gpsFix(Double lat, Double lng) {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        if (lat != null) {
            Location l = new Location(LocationManager.GPS_PROVIDER);
            l.setLatitude(lat);
            l.setLongitude(lng);
            l.setAccuracy(10);
            l.setTime(System.currentTimeMillis());
            shadowOf(lm).simulateLocation(l);
        }
    }

    /**
     * Launches MainActivity as the launcher does, waits for the login, then answers the location permission
     * dialog: the dialog pauses the activity, which gets the result and resumes.
     */
    public static ActivityController<MainActivity> launch(boolean allowLocation) throws IOException {
        server();
        // a launch is a new process: no dialog or popup of an earlier run is on screen
        ViewUtils.DIALOG_SHOWING = false;
        FiltersDialogPopup.SHOWING = false;
        Global.get();
        Robolectric.setupContentProvider(PicassoProvider.class, "com.branoza.federfarma.com.squareup.picasso");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        launched = controller;
        waitFor(() -> Global.get().getToken() != null, 10000);
        String[] asked = shadowOf(controller.get()).getLastRequestedPermission() == null ? null
                : shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions;
        if (asked != null) {
            controller.pause();
            if (allowLocation)
                shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            controller.get().onRequestPermissionsResult(111, asked, new int[]{
                    allowLocation ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
            controller.resume();
        }
        idle();
        return controller;
    }

    /** Waits until the splash is gone (BuildConfig.SPLASH_INTERVAL after the first screen or the resume that found the token). */
    public static boolean waitSplash(MainActivity activity) {
        return waitFor(() -> activity.findViewById(R.id.splash).getVisibility() != View.VISIBLE,
                BuildConfig.SPLASH_INTERVAL + 5000);
    }

    /**
     * AppTestRunner calls it when a test ends: runs the main looper until nothing new has come for 300 ms (at most
     * 3 s), so the answers still on their way reach this test's app and not the next one; then the launched app
     * ends, as its process would, so that its timers and pending work (a splash timer, a remote notice) are
     * cancelled and never show in the next test's app.
     */
    public static void quiesce() {
        long now = System.currentTimeMillis(), quietSince = now, end = now + 3000;
        while (now < end && now - quietSince < 300) {
            if (!shadowOf(Looper.getMainLooper()).isIdle())
                quietSince = now;
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            now = System.currentTimeMillis();
        }
        if (launched != null && !launched.get().isDestroyed())
            launched.pause().stop().destroy();
        launched = null;
    }

    /** Runs the main looper (16 ms frames of its clock) until cond holds or ms of real time have passed. */
    public static boolean waitFor(BooleanSupplier cond, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            idle();
            if (cond.getAsBoolean())
                return true;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return cond.getAsBoolean();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
