package com.branoza.federfarma;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branoza.federfarma.application.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: `mvn -q test-compile exec:java` runs the stand-in server and the app in Robolectric as a user would
 * open it, then prints the texts on screen and writes a screenshot. Properties: -Dlocation=deny answers the
 * permission dialog with a denial; -Dlat=.. -Dlng=.. move the device's GPS fix (a place in Milan by default);
 * -Dscreenshot=path.png. Not matched by surefire's includes, so the test run leaves it out.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    public static void main(String[] args) {
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null)
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure f : result.getFailures())
            System.err.println(f.getTrace());
        System.out.println(result.wasSuccessful() ? "StartApp: OK" : "StartApp: FAILED");
        // Robolectric keeps a non-daemon main thread alive
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        AppHost.gpsFix(Double.parseDouble(System.getProperty("lat", String.valueOf(AppHost.MILANO_LAT))),
                Double.parseDouble(System.getProperty("lng", String.valueOf(AppHost.MILANO_LNG))));
        MainActivity activity = AppHost.launch(!"deny".equals(System.getProperty("location"))).get();
        AppHost.waitSplash(activity);
        RecyclerView list = activity.findViewById(R.id.list);
        AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0
                && ShadowDialog.getLatestDialog() != null, 15000);
        AppHost.waitFor(() -> false, 1000);

        View root = activity.getWindow().getDecorView();
        System.out.println("== Screen");
        texts(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== Dialog");
            texts(dialog.getWindow().getDecorView());
        }
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        root.draw(canvas);
        File out = new File(System.getProperty("screenshot", "target/start-app.png"));
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }

    private static void texts(View v) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println(((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                texts(((ViewGroup) v).getChildAt(i));
    }
}
