/*
 * Tests the FAQ screen opened from the main menu. The first test waits for four questions to load
 * and taps the second one. It then waits for the question's image to reach a file in the app's
 * files directory, builds FaqActivity from the captured intent, and checks the title, the HTML
 * body and the bitmap. The second test turns the network off after the start notice is closed. It
 * expects the connection-missing dialog, no adapter on the list and a hidden progress bar.
 */
package com.branoza.federfarma.faq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.branoza.federfarma.AppHost;
import com.branoza.federfarma.AppTestRunner;
import com.branoza.federfarma.R;
import com.branoza.federfarma.application.activity.ErrorDialogTest;
import com.branoza.federfarma.application.activity.faq.FaqActivity;
import com.branoza.federfarma.application.activity.main.MainActivity;
import com.branoza.federfarma.application.activity.main.MenuAndBackTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

@RunWith(AppTestRunner.class)
public class FaqTest {

    @Test
    public void aTapOpensTheQuestionWithTheImageSavedAtStart() throws Exception {
        AppHost.gpsFix(AppHost.MILANO_LAT, AppHost.MILANO_LNG);
        MainActivity activity = AppHost.launch(true).get();
        MenuAndBackTest.show(activity, R.id.button_faq);
        RecyclerView list = activity.findViewById(R.id.faqList);
        // The list fills asynchronously, so waitFor polls for up to 5000 ms; any count other than
        // four fails the test.
        assertTrue(AppHost.waitFor(() -> list.getChildCount() == 4, 5000));
        assertEquals("Come trovo una farmacia aperta?", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("Come salvo una farmacia tra i preferiti?", ((TextView) list.getChildAt(3)).getText().toString());

        list.getChildAt(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FaqActivity.class.getName(), intent.getComponent().getClassName());
        // The wait for a non-empty file comes before FaqActivity is built, so the bitmap check at
        // the end does not race the save.
        File image = new File(activity.getFilesDir(), ".faqImg");
        assertTrue(AppHost.waitFor(() -> image.length() > 0, 5000));
        // Robolectric only records the started intent, so the test replays it by hand to get a
        // running FaqActivity.
        FaqActivity faq = Robolectric.buildActivity(FaqActivity.class, intent).setup().get();
        assertEquals("Che cos'è una farmacia di turno?", ((TextView) faq.findViewById(R.id.title)).getText().toString());
        // The body is read back from the WebView shadow's last loadDataWithBaseURL call.
        assertTrue(shadowOf((WebView) faq.findViewById(R.id.wv)).getLastLoadDataWithBaseURL().data
                .contains("<body><p>Le farmacie di turno restano aperte anche di notte"));
        assertNotNull(((BitmapDrawable) ((ImageView) faq.findViewById(R.id.img)).getDrawable()).getBitmap());
    }

    @Test
    public void offlineShowsTheConnectionDialogAndNoList() throws Exception {
        // The start notice is closed first, so the latest dialog fetched below is the connection
        // one.
        MainActivity activity = ErrorDialogTest.launchAndCloseTheNotice();
        // A disconnected Wi-Fi entry becomes the active network before the FAQ screen opens, so
        // opening it takes the offline path.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));

        MenuAndBackTest.show(activity, R.id.button_faq);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.connection_missing),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // A null adapter and a GONE progress bar show that no load was left running after the
        // failed connection check.
        assertNull(((RecyclerView) activity.findViewById(R.id.faqList)).getAdapter());
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
    }
}
