/*
 * Starts a local server, points the common config and the ad manager at its URL, and launches the
 * login activity with the app's own launcher intent. It then lays out the window's decor view at a
 * fixed 720×1280, draws it into a bitmap of that size and writes it as a PNG.
 */
package com.valvonor.main;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.cynetor.ad.managers.AdManager;
import com.valvonor.common.CommonAppConfig;
import com.valvonor.main.activity.CodeLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import localserver.LocalServer;

/**
 * The README's start command: runs the app's launcher screen in Robolectric against the local
 * stand-in server and saves a PNG of it under target/ (mvn -B test -Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        LocalServer server = new LocalServer();
        String base = server.start();
        // Both URLs are set before the activity is built, because setup runs onCreate, which may
        // already make requests.
        CommonAppConfig.getInstance().setServerUrl(base);
        AdManager.setServerUrl(base);
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Building from the package manager's launcher intent gives the activity the same intent
        // as a real launch.
        CodeLoginActivity activity = Robolectric.buildActivity(CodeLoginActivity.class, launch).setup().get();
        View root = activity.getWindow().getDecorView();
        // Exact measure and layout specs fix every view's size to the bitmap's 720×1280. The
        // NATIVE graphics mode on the class makes draw produce real pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist or the stream fails to open.
        File png = new File("target/login-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Login screen (server " + base + ") saved to " + png);
        server.stop();
    }
}
