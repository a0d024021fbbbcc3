/*
 * Drives PasteActivity under Robolectric and checks what it shows, saves and starts. Each test
 * writes solid-colour JPEGs, starts the activity with their paths, then feeds it touches, clicks
 * and menu items. It then checks pixels of the screen bitmap and the saved file, and the intents
 * the activity sends. start builds the intent from picture's files, screen and shown fetch the
 * displayed bitmap, near compares colours with room for JPEG loss, and touch turns bitmap points
 * into view-space MotionEvents. Every start call rewrites the same three file names in the
 * application's cache directory.
 */
package com.norvavik.photo_scissors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Starts PasteActivity as Android does, with picture files written here: a red cut-out, a blue
 * background (decoded at half size) and a green picture it was cut from. Points are in the
 * coordinates of the bitmap the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class PasteActivityTest {
    /**
     * Colour expected at the cut-out's resize handle, its lower-right corner on opening. The saved
     * JPEG must not contain it.
     */
    private static final int HANDLE = 0xffff8000;
    /**
     * Colour expected on the frame drawn round the cut-out on screen. The saved file shows the
     * cut-out's own red there instead.
     */
    private static final int FRAME = Color.rgb(94, 227, 233);

    /**
     * Writes a one-colour JPEG of the given size into the cache directory and returns its path. A
     * name used again overwrites the earlier file.
     */
    private static String picture(String name, int width, int height, int color, int orientation) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        // Quality 95 still shifts colours a little, which is why every colour check goes through
        // near.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        // The orientation tag is added after compress by rewriting the file's metadata. An
        // orientation of 0 leaves the file with no tag, which readPictureDegree reads as no turn.
        if (orientation != 0) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(orientation));
            exif.saveAttributes();
        }
        return file.getPath();
    }

    /**
     * Builds the intent with the extra names PasteActivity reads, then takes it through create,
     * start and resume.
     */
    private static PasteActivity start(int cutWidth, int cutHeight, int backgroundWidth, int backgroundHeight,
                                       int backgroundOrientation) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PasteActivity.class);
        intent.putExtra("PicCutOut", picture("cut.jpg", cutWidth, cutHeight, Color.RED, 0));
        intent.putExtra("BackGroudPic", picture("background.jpg", backgroundWidth, backgroundHeight, Color.BLUE,
                backgroundOrientation));
        // The source picture matters only once the up arrow hands it on to CopyActivity, where its
        // 60-pixel width is checked.
        intent.putExtra("PictoBeCut", picture("source.jpg", 60, 50, Color.GREEN, 0));
        PasteActivity activity = Robolectric.buildActivity(PasteActivity.class, intent).setup().get();
        // Idling the main looper runs work posted during setup, so the screen bitmap is in place
        // before a test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static PasteActivity start() throws Exception {
        // A 100 by 80 cut-out on an 800 by 600 background, which shows as 400 by 300 once decoded
        // at half size.
        return start(100, 80, 800, 600, 0);
    }

    private static ImageView screen(PasteActivity activity) {
        return activity.findViewById(R.id.imageView_image_paste);
    }

    /**
     * Returns the bitmap object itself, not a copy. The drag test keeps checking one reference
     * after later touches, so it relies on the activity redrawing into that same bitmap.
     */
    private static Bitmap shown(ImageView imageView) {
        return ((BitmapDrawable)imageView.getDrawable()).getBitmap();
    }

    /** Whether the pixel is near the colour, as JPEG keeps it. */
    private static boolean near(Bitmap bitmap, int x, int y, int color) {
        int pixel = bitmap.getPixel(x, y);
        // Each channel may differ by less than 40. That leaves room for JPEG loss while red, green
        // and blue stay 255 apart.
        return Math.abs(Color.red(pixel) - Color.red(color)) < 40 && Math.abs(Color.green(pixel) - Color.green(color)) < 40
                && Math.abs(Color.blue(pixel) - Color.blue(color)) < 40;
    }

    /** Sends a touch whose pointers stand at the given bitmap points, (x0, y0, x1, y1, ...). */
    private static void touch(ImageView imageView, int action, float... points) {
        // The points are cloned because mapPoints writes in place. The image matrix turns bitmap
        // coordinates into the view coordinates MotionEvent uses.
        float[] viewPoints = points.clone();
        imageView.getImageMatrix().mapPoints(viewPoints);
        int count = points.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids equal their index, so index 1 in a POINTER_DOWN or POINTER_UP action
            // names the second finger.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = viewPoints[2 * i];
            coords[i].y = viewPoints[2 * i + 1];
        }
        // One event carries every pointer at once, as real multi-touch does, with zero times and a
        // pressure and size of 1.
        MotionEvent event = MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        imageView.dispatchTouchEvent(event);
        // Recycled once dispatched, since obtain takes events from a shared pool.
        event.recycle();
    }

    @Test
    public void openingShowsBackgroundCutOutFrameAndHandle() throws Exception {
        // With the default sizes the cut-out covers 0 to 100 by 0 to 80. Red is inside at (6, 40),
        // the frame runs along its top at (50, 1), the handle sits at its corner (100, 80), and
        // the background shows just right of it at (105, 40).
        PasteActivity activity = start();
        Bitmap shown = shown(screen(activity));
        assertEquals(400, shown.getWidth());
        assertEquals(300, shown.getHeight());
        assertTrue(near(shown, 6, 40, Color.RED));
        assertTrue(near(shown, 50, 1, FRAME));
        assertTrue(near(shown, 100, 80, HANDLE));
        assertTrue(near(shown, 105, 40, Color.BLUE));
        // The action bar must show the up arrow, which the last test clicks as android.R.id.home.
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
    }

    @Test
    public void openingShrinksABiggerCutOutAndTurnsPicturesUpright() throws Exception {
        // At full size a 1000 by 500 cut-out would cover the whole 400 by 300 screen bitmap. Blue
        // at (200, 250) shows it was shrunk, while red stays at (200, 150).
        Bitmap shown = shown(screen(start(1000, 500, 800, 600, 0)));
        assertTrue(near(shown, 200, 150, Color.RED));
        assertTrue(near(shown, 200, 250, Color.BLUE));

        // An 800 by 400 background tagged ROTATE_90 is decoded to 400 by 200 and turned a quarter,
        // giving 200 wide by 400 tall.
        shown = shown(screen(start(100, 80, 800, 400, ExifInterface.ORIENTATION_ROTATE_90)));
        assertEquals(200, shown.getWidth());
        assertEquals(400, shown.getHeight());
    }

    @Test
    public void readPictureDegreeFollowsExifOrientation() throws Exception {
        // The delta 0 compares degrees exactly. A missing file yields 0 rather than an exception.
        assertEquals(90, PasteActivity.readPictureDegree(picture("90.jpg", 4, 4, Color.RED, ExifInterface.ORIENTATION_ROTATE_90)), 0);
        assertEquals(180, PasteActivity.readPictureDegree(picture("180.jpg", 4, 4, Color.RED, ExifInterface.ORIENTATION_ROTATE_180)), 0);
        assertEquals(270, PasteActivity.readPictureDegree(picture("270.jpg", 4, 4, Color.RED, ExifInterface.ORIENTATION_ROTATE_270)), 0);
        assertEquals(0, PasteActivity.readPictureDegree(picture("plain.jpg", 4, 4, Color.RED, 0)), 0);
        assertEquals(0, PasteActivity.readPictureDegree("/no/such/picture.jpg"), 0);
    }

    @Test
    public void rotatingImageViewTurnsTheBitmapClockwise() {
        // A lone red pixel at the top-left of a 4 by 2 bitmap marks where the turn sends it.
        Bitmap bitmap = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        bitmap.setPixel(0, 0, Color.RED);
        Bitmap turned = PasteActivity.rotatingImageView(90, bitmap);
        assertEquals(2, turned.getWidth());
        assertEquals(4, turned.getHeight());
        // A clockwise quarter turn sends (x, y) to (height - 1 - y, x). Red (0, 0) lands at (1,
        // 0), and (0, 0) now holds the old bottom-left pixel, which is blue.
        assertEquals(Color.RED, turned.getPixel(1, 0));
        assertEquals(Color.BLUE, turned.getPixel(0, 0));
    }

    @Test
    public void dragMovesTheCutOutOnlyWhenItStartsOnIt() throws Exception {
        PasteActivity activity = start();
        ImageView imageView = screen(activity);
        // Pressing the cut-out's centre (50, 40) and moving in four steps of (50, 30) shifts it by
        // (200, 120). The centre reaches (250, 160), the handle (300, 200), and the old centre
        // shows background.
        touch(imageView, MotionEvent.ACTION_DOWN, 50, 40);
        for (int step = 1; step <= 4; step++) {
            touch(imageView, MotionEvent.ACTION_MOVE, 50 + 50 * step, 40 + 30 * step);
        }
        touch(imageView, MotionEvent.ACTION_UP, 250, 160);
        Bitmap shown = shown(imageView);
        assertTrue(near(shown, 250, 160, Color.RED));
        assertTrue(near(shown, 300, 200, HANDLE));
        assertTrue(near(shown, 50, 40, Color.BLUE));

        // A slow drag: steps of one bitmap pixel, each under the threshold, add up.
        touch(imageView, MotionEvent.ACTION_DOWN, 250, 160);
        for (int step = 1; step <= 60; step++) {
            touch(imageView, MotionEvent.ACTION_MOVE, 250 + step, 160);
        }
        touch(imageView, MotionEvent.ACTION_UP, 310, 160);
        // Sixty one-pixel moves carry the centre to (310, 160), so the cut-out spans x 260 to 360
        // and (340, 160) is red. Had each step been dropped it would still span 200 to 300.
        assertTrue(near(shown, 340, 160, Color.RED));

        // A copy is needed because shown is redrawn in place.
        Bitmap before = shown.copy(Bitmap.Config.ARGB_8888, false);
        // (20, 250) lies outside the cut-out, now at x 260 to 360 and y 120 to 200, so a drag
        // starting there must leave the picture unchanged.
        touch(imageView, MotionEvent.ACTION_DOWN, 20, 250);
        touch(imageView, MotionEvent.ACTION_MOVE, 120, 200);
        touch(imageView, MotionEvent.ACTION_UP, 120, 200);
        assertTrue(shown.sameAs(before));
    }

    @Test
    public void handleTurnsAndScalesAboutTheCentre() throws Exception {
        ImageView imageView = screen(start());
        // The handle sits at (100, 80), the centre at (50, 40): twice as far and a quarter turn on.
        touch(imageView, MotionEvent.ACTION_DOWN, 100, 80);
        // The handle's offset from the centre goes from (50, 40) to (-80, 100). A clockwise
        // quarter turn gives (-40, 50), and doubling that gives (-80, 100).
        touch(imageView, MotionEvent.ACTION_MOVE, -30, 140);
        touch(imageView, MotionEvent.ACTION_UP, -30, 140);
        Bitmap shown = shown(imageView);
        // Doubled and turned about (50, 40), the 100 by 80 cut-out spans x -30 to 130 and y -60 to
        // 140. So (50, 130) is red and (140, 40) is background.
        assertTrue(near(shown, 50, 130, Color.RED));
        assertTrue(near(shown, 140, 40, Color.BLUE));
    }

    @Test
    public void twoFingersScaleAboutTheirMidpointUntilOneLifts() throws Exception {
        ImageView imageView = screen(start());
        touch(imageView, MotionEvent.ACTION_DOWN, 20, 40);
        // A second pointer goes down at (40, 40), with index 1 shifted into the action's
        // pointer-index bits.
        touch(imageView, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 20, 40, 40, 40);
        // Each finger moves out by 10, so their gap grows from 20 to 40 while the midpoint stays
        // at (30, 40).
        touch(imageView, MotionEvent.ACTION_MOVE, 10, 40, 50, 40);
        Bitmap shown = shown(imageView);
        // Twice the size about (30, 40): x from -30 to 170.
        assertTrue(near(shown, 160, 40, Color.RED));
        // (180, 40) lies past the scaled right edge at 170.
        assertTrue(near(shown, 180, 40, Color.BLUE));

        // Lifting pointer 1 ends the pinch, and a later move of the remaining finger must leave
        // the bitmap as it was.
        touch(imageView, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 40, 50, 40);
        Bitmap before = shown.copy(Bitmap.Config.ARGB_8888, false);
        touch(imageView, MotionEvent.ACTION_MOVE, 100, 100);
        assertTrue(shown.sameAs(before));
    }

    @Test
    public void doneSavesWhatTheScreenShowsWithoutFrameAndOpensSaveActivity() throws Exception {
        PasteActivity activity = start();
        Bitmap shown = shown(screen(activity));
        assertTrue(near(shown, 6, 40, Color.RED));
        assertTrue(near(shown, 105, 40, Color.BLUE));
        // Done saves the picture, broadcasts a media scan, starts SaveActivity and finishes.
        activity.findViewById(R.id.button_done_paste).performClick();

        // The saved file lands in a CutMeOut folder in external storage, named with an eight-digit
        // and a six-digit stamp.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "CutMeOut").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("CutMeOut\\d{8}_\\d{6}\\.jpg"));
        Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(400, jpeg.getWidth());
        assertEquals(300, jpeg.getHeight());
        assertTrue(near(jpeg, 6, 40, Color.RED));
        assertTrue(near(jpeg, 105, 40, Color.BLUE));
        // Where the screen showed the frame, the saved JPEG holds the cut-out's red, and near the
        // handle's corner it holds background. Neither overlay is saved.
        assertTrue(near(jpeg, 50, 1, Color.RED));
        assertTrue(near(jpeg, 110, 90, Color.BLUE));

        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The first broadcast asks the media scanner to index the new file by its file URI.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcasts.get(0).getAction());
        assertEquals(Uri.fromFile(saved[0]), broadcasts.get(0).getData());

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(saved[0].getPath(), next.getStringExtra("SavedFile"));
        assertTrue(activity.isFinishing());
        // SaveActivity run on that intent shows the same 400-pixel-wide picture.
        SaveActivity saveActivity = Robolectric.buildActivity(SaveActivity.class, next).setup().get();
        Bitmap savedShown = shown(saveActivity.findViewById(R.id.imageView_image_save));
        assertEquals(400, savedShown.getWidth());
    }

    @Test
    public void doneShowsSaveFailedWhenTheFileCannotBeWritten() throws Exception {
        PasteActivity activity = start();
        // A plain file named CutMeOut stands where the folder belongs, so the folder cannot be
        // made and the write fails.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "CutMeOut").createNewFile());
        activity.findViewById(R.id.button_done_paste).performClick();
        // Failure only shows a toast: there is no scan and no next activity, and the screen stays
        // open.
        assertEquals("Save Failed", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backOpensMainActivityAndUpOpensCopyActivityWithBothPictures() throws Exception {
        PasteActivity activity = start();
        // The back button opens MainActivity and finishes.
        activity.findViewById(R.id.button_back_paste).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        activity = start();
        // The up arrow arrives as the home menu item. It opens CopyActivity with the source and
        // cut-out paths, whose pictures show at their written widths of 60 and 100.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CopyActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        CopyActivity copyActivity = Robolectric.buildActivity(CopyActivity.class, next).setup().get();
        assertEquals(60, shown(copyActivity.findViewById(R.id.imageView_image_copy)).getWidth());
        assertEquals(100, shown(copyActivity.findViewById(R.id.imageView_cut_copy)).getWidth());
    }
}
