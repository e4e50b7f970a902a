/*
 * Starts MainActivity through Robolectric, checks that the home screen is shown and the sheet view
 * is hidden, then draws the window into a bitmap and writes it as a PNG. The native graphics mode
 * makes the drawing produce real pixels.
 */
package com.obrozo.archeryscoresheets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Starts the app as a user does and writes a screenshot of its window to target/screenshot.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest
{
    @Test
    public void startsOnTheHomeScreen() throws Exception
    {
        // setup runs the activity through create, start and resume, as a launch would.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View window = activity.getWindow().getDecorView();

        assertEquals(0, activity.getAppVisibleState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.home_screen_vertical_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_insert_shoot_record).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.sheet_rendering_view).getVisibility());

        Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screenshot));
        // Creates the target folder so the file stream can open.
        new File("target").mkdirs();
        FileOutputStream out = new FileOutputStream("target/screenshot.png");
        // compress returns true on success; PNG is lossless, so the quality value of 100 has no
        // effect.
        assertTrue(screenshot.compress(Bitmap.CompressFormat.PNG, 100, out));
        out.close();
    }
}
