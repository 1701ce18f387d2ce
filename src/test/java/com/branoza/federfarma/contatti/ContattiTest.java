/*
 * Checks that the contacts screen's e-mail link starts a chooser that wraps a SENDTO intent with a
 * mailto address. It also checks that the same ViewUtils helper starts a chooser when it is given
 * the application context instead of an activity.
 */
package com.branoza.federfarma.contatti;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.branoza.federfarma.AppHost;
import com.branoza.federfarma.AppTestRunner;
import com.branoza.federfarma.R;
import com.branoza.federfarma.Utils.ViewUtils;
import com.branoza.federfarma.application.activity.main.MainActivity;
import com.branoza.federfarma.application.activity.main.MenuAndBackTest;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class ContattiTest {

    @Test
    public void aTapOnTheAddressOpensTheMailChooser() throws Exception {
        // launch(true) is the same start the other screen tests use; the menu button then swaps
        // the contacts screen into the main activity.
        MainActivity activity = AppHost.launch(true).get();
        MenuAndBackTest.show(activity, R.id.button_contatti);
        activity.findViewById(R.id.contatti_email).performClick();

        // getNextStartedActivity removes the intent it returns from the shadow's queue, so each
        // start is read once; the application shadow keeps its own queue, read below.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("info@pharmacy-association.example", mail.getData().getSchemeSpecificPart());

        // from a context that is not an activity, the application's, the chooser starts too
        ViewUtils.sendEmail(AppHost.app(), "info@pharmacy-association.example");
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(AppHost.app()).getNextStartedActivity().getAction());
    }
}
