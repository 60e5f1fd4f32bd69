/*
 * Runs one JUnit method that creates, starts and resumes MainActivity, then keeps the main looper
 * running for about a second of real time so answers from other threads can post back. It then
 * draws the whole window into a bitmap. The test asserts nothing and passes unless a step throws.
 */
package com.cylezo.musictube;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.cylezo.musictube.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host: the song server stand-in on a free port, then MainActivity under
 * Robolectric, resumed; its screen is saved to target/screen.png. Not part of the test run:
 * mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    @Test
    public void launch() throws Exception {
        Host.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each of the 50 rounds runs all due main-looper work, then sleeps 20 ms of wall time,
        // about one second in all. Work that another thread posts during a sleep runs in the next
        // round.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        View screen = activity.getWindow().getDecorView();
        // The size comes from the configured qualifiers: 360x640 dp at xhdpi's density of 2 gives
        // a 720x1280 pixel window. The view must already be laid out, because a width or height of
        // zero makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist
        // there or the stream throws.
        FileOutputStream out = new FileOutputStream("target/screen.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("MainActivity resumed; its screen is in target/screen.png");
    }
}
