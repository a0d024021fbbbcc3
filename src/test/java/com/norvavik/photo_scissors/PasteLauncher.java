/*
 * Runs PasteActivity once on the host under Robolectric and renders its whole window to a PNG. The
 * picture paths come from system properties and go into the same extras the tests use. The looper
 * is idled so that posted work has run before the decor view is drawn.
 */
package com.norvavik.photo_scissors;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start on this machine, where Robolectric is the host: starts PasteActivity with the
 * pictures named by -Dcut, -Dbackground and -Dsource, writes what its window shows to
 * target/paste-screen.png and prints that path. Surefire's default includes leave it out:
 * mvn test -Dtest=PasteLauncher -Dcut=FILE -Dbackground=FILE -Dsource=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class PasteLauncher {
    @Test
    public void launch() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PasteActivity.class);
        intent.putExtra("PicCutOut", System.getProperty("cut"));
        intent.putExtra("BackGroudPic", System.getProperty("background"));
        intent.putExtra("PictoBeCut", System.getProperty("source"));
        PasteActivity activity = Robolectric.buildActivity(PasteActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size from Robolectric's layout of the window during
        // setup, so the whole window fits.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        // The relative path resolves against the working directory, so the printed absolute path
        // shows where the file went.
        File png = new File("target/paste-screen.png").getAbsoluteFile();
        FileOutputStream out = new FileOutputStream(png);
        screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Paste screen: " + png);
    }
}
