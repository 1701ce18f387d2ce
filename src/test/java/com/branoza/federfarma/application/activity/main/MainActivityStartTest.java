package com.branoza.federfarma.application.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;

import androidx.drawerlayout.widget.DrawerLayout;

import com.branoza.federfarma.AppHost;
import com.branoza.federfarma.R;
import com.branoza.federfarma.trovafarmacie.TrovaFarmacieFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    @BeforeClass
    public static void server() throws Exception {
        AppHost.server();
    }

    @Test
    public void startsToTheMapScreenWithTheDrawerClosed() throws Exception {
        AppHost.gpsFix(AppHost.MILANO_LAT, AppHost.MILANO_LNG);
        MainActivity activity = AppHost.launch(true).get();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof TrovaFarmacieFragment);
        assertEquals("TrovaFarmacieFragment", activity.getActivityPresenter().getNavInfo().getFragmentTag());
        assertFalse(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.END));
    }
}
