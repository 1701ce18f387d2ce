/*
 * Launches MainActivity through AppHost from different starting states and checks where it lands,
 * the login, the splash, the remote notice and the error dialogs. Each test first sets the shared
 * state that launch reads: the token kept in Global, the user credentials, or the location
 * permission. It then gives the GPS a fix and launches; launch waits up to 10 s for a token before
 * answering the permission dialog. Dialogs are found by text through MapScreen.shown or by their
 * owning activity.
 */
package com.branoza.federfarma.application.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.branoza.federfarma.AppHost;
import com.branoza.federfarma.AppTestRunner;
import com.branoza.federfarma.R;
import com.branoza.federfarma.application.Global;
import com.branoza.federfarma.application.model.login.AuthenticateRequest;
import com.branoza.federfarma.application.repo.RepoSharedPrefsImpl;
import com.branoza.federfarma.trovafarmacie.MapScreen;
import com.branoza.federfarma.trovafarmacie.TrovaFarmacieFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

@RunWith(AppTestRunner.class)
public class MainActivityStartTest {

    @Test
    public void startsToTheMapScreenWithTheDrawerClosed() throws Exception {
        AppHost.gpsFix(AppHost.MILANO_LAT, AppHost.MILANO_LNG);
        MainActivity activity = AppHost.launch(true).get();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof TrovaFarmacieFragment);
        // The navigation info names the fragment by its tag, which is expected to match the
        // fragment in content_frame.
        assertEquals("TrovaFarmacieFragment", activity.getActivityPresenter().getNavInfo().getFragmentTag());
        assertFalse(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.END));
    }

    /** Job 1: login (token saved and sent), splash gone after the interval, the remote notice, the FAQ image. */
    @Test
    public void freshStartLogsInDropsTheSplashAndShowsTheRemoteNotice() throws Exception {
        // Clearing the token forces a real login against the server instead of reusing one from an
        // earlier test.
        Global.get().setToken(null);
        AppHost.gpsFix(AppHost.MILANO_LAT, AppHost.MILANO_LNG);
        MainActivity activity = AppHost.launch(true).get();

        String token = new RepoSharedPrefsImpl(activity).getToken();
        assertNotNull(token);
        assertEquals(token, Global.get().getToken());
        // Launch returns as soon as the token is in, before the splash timer has run out.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splash).getVisibility());
        // the pharmacy list is only served to a request that carries the token
        RecyclerView list = activity.findViewById(R.id.list);
        assertTrue(AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0, 10000));

        assertTrue(AppHost.waitSplash(activity));
        // this activity's dialogs: an earlier test's activity may still show its own notice
        Supplier<List<Dialog>> shown = () -> ShadowDialog.getShownDialogs().stream().filter(d -> owner(d) == activity)
                .collect(Collectors.toList());
        // Exactly one dialog of this activity must appear within 5 s of the splash going.
        assertTrue(AppHost.waitFor(() -> shown.get().size() == 1, 5000));
        Dialog notice = shown.get().get(0);
        assertEquals("Avviso", ((TextView) notice.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertTrue(((TextView) notice.findViewById(android.R.id.message)).getText().toString().startsWith("Orari e turni"));
        // the permission's grant and the resume that found the token both time the splash: one notice only
        notice.dismiss();
        // Waiting the full 3 s and finding no second dialog is the pass, since waitFor returns
        // false on timeout.
        assertFalse(AppHost.waitFor(() -> shown.get().size() > 1, 3000));

        // The FAQ image is written to a hidden file in the app's files directory; a non-zero
        // length means bytes were written.
        File faqImage = new File(activity.getFilesDir(), ".faqImg");
        assertTrue(AppHost.waitFor(() -> faqImage.length() > 0, 5000));
    }

    /** The activity whose context the dialog wraps. */
    private static Context owner(Dialog d) {
        Context c = d.getContext();
        // A dialog's context may be wrapped; unwrapping stops at the first Activity, or at a
        // context that is not a wrapper, which is then returned as is.
        while (c instanceof ContextWrapper && !(c instanceof Activity))
            c = ((ContextWrapper) c).getBaseContext();
        return c;
    }

    /** A first start with the permission already granted: no dialog resumes the activity, the splash still goes. */
    @Test
    public void firstStartWithThePermissionAlreadyGrantedDropsTheSplash() throws Exception {
        Global.get().setToken(null);
        AppHost.gpsFix(AppHost.MILANO_LAT, AppHost.MILANO_LNG);
        // Granting before launch means no permission request is recorded, so launch skips its
        // pause, result and resume.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = AppHost.launch(true).get();

        assertTrue(AppHost.waitSplash(activity));
        RecyclerView list = activity.findViewById(R.id.list);
        assertTrue(AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0, 10000));
    }

    @Test
    public void aRefusedLoginShowsTheErrorDialog() throws Exception {
        Global.get().setToken(null);
        // The stored credentials are restored in finally, because Global outlives this test and
        // later launches log in with them.
        AuthenticateRequest user = Global.get().getUserData();
        Global.get().setUserData(new AuthenticateRequest("guest@mail.example", "sbagliata"));
        try {
            AppHost.gpsFix(AppHost.MILANO_LAT, AppHost.MILANO_LNG);
            // With the login refused no token arrives, so launch's 10 s wait for it times out
            // before the test goes on.
            MainActivity activity = AppHost.launch(true).get();
            assertTrue(AppHost.waitFor(() -> MapScreen.shown(activity.getString(R.string.generic_error)), 5000));
            assertNull(Global.get().getToken());
        } finally {
            Global.get().setUserData(user);
        }
    }

    @Test
    public void aTokenTheServerDidNotIssueGetsTheServersMessageAndTheErrorDialog() throws Exception {
        // The launch finds this token already set and goes on at once, while the requests that
        // carry it are refused.
        Global.get().setToken("scaduto");
        AppHost.gpsFix(AppHost.MILANO_LAT, AppHost.MILANO_LNG);
        MainActivity activity = AppHost.launch(true).get();

        // the list's 403 message (then its no-result dialog), and the services request's error dialog
        assertTrue(AppHost.waitFor(() -> MapScreen.shown("Sessione non valida o scaduta: accesso negato."), 10000));
        // The services request fails on the same token and shows its own error text.
        assertTrue(AppHost.waitFor(() -> MapScreen.shown(activity.getString(R.string.error_downloading_servizi)), 10000));
    }
}
