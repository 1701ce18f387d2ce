/*
 * Tests the useful-numbers screen, where each number's view is found by a tag equal to the number.
 * A tap asks for CALL_PHONE. The answer helper checks the request, sets the grant or denial on the
 * shadow and delivers the result. A grant then starts one ACTION_CALL to tel:number, while a
 * denial starts nothing. When the permission is already held, a tap calls without asking.
 */
package com.branoza.federfarma.numeriutili;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.branoza.federfarma.AppHost;
import com.branoza.federfarma.AppTestRunner;
import com.branoza.federfarma.R;
import com.branoza.federfarma.application.activity.main.MainActivity;
import com.branoza.federfarma.application.activity.main.MenuAndBackTest;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class NumeriUtiliTest {

    /**
     * One array serves both the shadow grants and denials and the delivered permission result, so
     * the two always name the same permission.
     */
    private static final String[] CALL = {Manifest.permission.CALL_PHONE};

    private static MainActivity numeriUtili() throws Exception {
        MainActivity activity = AppHost.launch(true).get();
        MenuAndBackTest.show(activity, R.id.button_numeriUtili);
        return activity;
    }

    private static void tap(MainActivity activity, String number) {
        // The number string is the view's tag; if no view carries that tag, findViewWithTag
        // returns null and the click throws.
        activity.findViewById(R.id.content_frame_inner).findViewWithTag(number).performClick();
    }

    private static void answer(MainActivity activity, int result) {
        assertEquals(222, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Reading the request's started intent removes it from the queue, so the next intent read
        // is the call, if one was started.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        if (result == PackageManager.PERMISSION_GRANTED)
            shadowOf(AppHost.app()).grantPermissions(CALL);
        else
            shadowOf(AppHost.app()).denyPermissions(CALL);
        activity.onRequestPermissionsResult(222, CALL, new int[]{result});
    }

    /** The call follows the grant; a second grant result does not call again. */
    @Test
    public void aTapCallsTheNumberOnceThePermissionIsGranted() throws Exception {
        MainActivity activity = numeriUtili();
        tap(activity, "118");
        answer(activity, PackageManager.PERMISSION_GRANTED);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:118", call.getDataString());
        // A second GRANTED result with no new tap starts nothing, so a tap leads to one call at
        // most.
        activity.onRequestPermissionsResult(222, CALL, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** A denial calls nothing; with the permission granted later in the settings, a tap calls without asking. */
    @Test
    public void permissionResults() throws Exception {
        MainActivity activity = numeriUtili();
        tap(activity, "112");
        answer(activity, PackageManager.PERMISSION_DENIED);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Granting directly on the shadow stands for a grant made later in the settings; the tap
        // then calls at once without asking again.
        shadowOf(AppHost.app()).grantPermissions(CALL);
        tap(activity, "1500");
        assertEquals("tel:1500", shadowOf(activity).getNextStartedActivity().getDataString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
