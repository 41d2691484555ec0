/*
 * Starts the cloud and VIES server replacements and points GlobalUtility's two site fields at
 * them. It then builds MainPage through its full setup and renders its window into a 1080×1920
 * bitmap, saved as target/MainPage.png. The finally block stops both servers even when building,
 * drawing or writing fails.
 */
package com.fenbelia.primanotacloud;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.fenbelia.primanotacloud.Model.GlobalUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import cloud.CloudServer;
import vies.ViesServer;

/**
 * The app's start under Robolectric, its host here: starts the server replacements on free
 * loopback ports, points the app at them, launches MainPage and writes what it shows to a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        CloudServer cloud = new CloudServer().start(0);
        ViesServer vies = new ViesServer().start(0);
        // The URL is built only after start, since port() reports the port actually taken.
        GlobalUtility.RootSite = "http://127.0.0.1:" + cloud.port() + "/";
        GlobalUtility.CheckVatSite = vies.url();
        try {
            MainPage page = Robolectric.buildActivity(MainPage.class).setup().get();
            View screen = page.getWindow().getDecorView();
            // The decor view is not attached to any display, so it is measured and laid out at
            // exactly the bitmap's size before draw, giving draw a size to fill.
            screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 1080, 1920);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The relative path resolves against the test run's working directory; the absolute
            // form is printed so the file can be found.
            File png = new File("target/MainPage.png").getAbsoluteFile();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("MainPage screenshot: " + png);
        } finally {
            cloud.stop();
            vies.stop();
        }
    }
}
