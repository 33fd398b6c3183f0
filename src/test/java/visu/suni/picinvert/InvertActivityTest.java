/*
 * Robolectric tests that start InvertActivity on a JPEG written to the app cache, drive it with
 * touches and button clicks, and judge it by the pixels drawn. writeFile builds the picture with a
 * chosen EXIF orientation, and open passes its path as the "ImagePath" extra. shown renders the
 * relview frame, stroke swipes across the view, and click presses a button found by its label.
 * Every pixel check goes through assertColor, whose tolerance absorbs JPEG and scaling error.
 */
package visu.suni.picinvert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The editor's jobs, checked on the pixels it shows and writes. The test image is 80x40 with a
 * red left half and a blue right half; the screen is 320 px wide, so it is shown at 320x160.
 */
@RunWith(RobolectricTestRunner.class)
public class InvertActivityTest
{
    /**
     * In some channel, each of LEFT, RIGHT and their two inverses differs from the other three by
     * at least 150. So assertColor, with its tolerance of 12, can never mistake one for another.
     */
    private static final int LEFT = Color.rgb(200, 50, 0), RIGHT = Color.rgb(0, 50, 200);

    /**
     * Subtracts each channel from 255 and keeps the colour opaque, so LEFT (200,50,0) becomes
     * (55,205,255).
     */
    private static int inverse(int color) {
        return Color.rgb(255 - Color.red(color), 255 - Color.green(color), 255 - Color.blue(color));
    }

    private static void assertColor(int expected, int actual) {
        // Each channel may be off by up to 12 to allow for JPEG loss and resampling. Alpha is
        // never compared.
        final boolean near = Math.abs(Color.red(expected) - Color.red(actual)) <= 12
                && Math.abs(Color.green(expected) - Color.green(actual)) <= 12
                && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 12;
        assertTrue(Integer.toHexString(actual) + " is not " + Integer.toHexString(expected), near);
    }

    /**
     * Saves the two halves as a quality-100 JPEG and only then opens the file with ExifInterface,
     * because saveAttributes rewrites the finished file to add the tag. Standard EXIF values are
     * used: 1 is upright, 6 is turned 90 degrees clockwise and 8 is turned 270.
     */
    private static File writeFile(String name, String orientation) throws Exception {
        final Bitmap bitmap = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(LEFT);
        final Paint paint = new Paint();
        paint.setColor(RIGHT);
        canvas.drawRect(40, 0, 80, 40, paint);
        final File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        final FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        final ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
        exif.saveAttributes();
        return file;
    }

    /**
     * setup() takes the activity through create, start, resume and becoming visible, so its views
     * are laid out before a test reads sizes or draws.
     */
    private static InvertActivity open(File file) {
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), InvertActivity.class);
        intent.putExtra("ImagePath", file.getPath());
        return Robolectric.buildActivity(InvertActivity.class, intent).setup().get();
    }

    private static InvertActivity open() throws Exception {
        return open(writeFile("halves.jpg", "1"));
    }

    private static View drawingView(InvertActivity activity) {
        return ((ViewGroup) activity.findViewById(R.id.innerrelview)).getChildAt(0);
    }

    /** What the relview frame shows. */
    private static Bitmap shown(InvertActivity activity) {
        // Drawing the frame paints its background and every child into a bitmap of its laid-out
        // size. The result is the composed picture rather than any single layer.
        final View frame = activity.findViewById(R.id.relview);
        final Bitmap bitmap = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        frame.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Touches down at x 10, moves in 20 px steps from 30 to 310 and lifts at 310, all at height y.
     * The line therefore crosses both halves of the 320 px view.
     */
    private static void stroke(InvertActivity activity, int y) {
        final View view = drawingView(activity);
        final long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int x = 30; x <= 310; x += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 310, y, 0));
    }

    /**
     * Presses the first matching view in parentlayout, then idles the main looper. Anything the
     * click posts, such as a dialog or a toast, has then run before the test looks.
     */
    private static void click(InvertActivity activity, String text) {
        final ArrayList<View> buttons = new ArrayList<View>();
        activity.findViewById(R.id.parentlayout).findViewsWithText(buttons, text, View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Uses the top-left pixel of the view's background bitmap to tell which art a button shows. It
     * throws ClassCastException if the background is not a BitmapDrawable.
     */
    private static int art(InvertActivity activity, int id) {
        return ((BitmapDrawable) activity.findViewById(id).getBackground()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void opensFittedOverTheInvertedImage() throws Exception {
        final InvertActivity activity = open();
        final View view = drawingView(activity);
        assertTrue(view instanceof DrawingView && view.isShown());
        final Bitmap shown = shown(activity);
        // The 80x40 file is scaled by four to 320x160. x 60 lies in the left half (0 to 159), x
        // 260 in the right, and y 80 at mid-height.
        assertEquals(320, shown.getWidth());
        assertEquals(160, shown.getHeight());
        // The frame shows the original colours because a top layer covers the drawing view. The
        // view's own background holds the inverted copy at the same size, so the same coordinates
        // apply.
        assertColor(LEFT, shown.getPixel(60, 80));
        assertColor(RIGHT, shown.getPixel(260, 80));
        final Bitmap background = ((BitmapDrawable) view.getBackground()).getBitmap();
        assertColor(inverse(LEFT), background.getPixel(60, 80));
        assertColor(inverse(RIGHT), background.getPixel(260, 80));
    }

    @Test
    public void exifOrientationsSixAndEightTurnTheImage() throws Exception {
        Bitmap shown = shown(open(writeFile("turned.jpg", "6")));
        // Orientation 6 turns the image a quarter turn clockwise. It is shown at 160x320, with the
        // former left half on top.
        assertEquals(160, shown.getWidth());
        assertEquals(320, shown.getHeight());
        assertColor(LEFT, shown.getPixel(80, 60));
        assertColor(RIGHT, shown.getPixel(80, 260));
        // 270 degrees: the frame and the top layer turn as well, with the right half on top.
        shown = shown(open(writeFile("turned270.jpg", "8")));
        assertEquals(160, shown.getWidth());
        assertEquals(320, shown.getHeight());
        assertColor(RIGHT, shown.getPixel(80, 60));
        assertColor(LEFT, shown.getPixel(80, 260));
    }

    @Test
    public void notAnImageIsRefused() throws Exception {
        // These bytes decode as no image. The editor must show this exact toast text and finish
        // instead of showing the drawing view.
        final File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        final FileOutputStream out = new FileOutputStream(file);
        out.write("not an image".getBytes());
        out.close();
        final InvertActivity activity = open(file);
        assertEquals("Image not Suuported", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void brushStrokeRevealsTheInvertedImage() throws Exception {
        final InvertActivity activity = open();
        // Along the stroke the top layer is cleared, so both ends show the inverse. Points 60 px
        // above and below keep the original.
        stroke(activity, 80);
        final Bitmap shown = shown(activity);
        assertColor(inverse(LEFT), shown.getPixel(20, 80));
        assertColor(inverse(RIGHT), shown.getPixel(300, 80));
        assertColor(LEFT, shown.getPixel(60, 20));
        assertColor(RIGHT, shown.getPixel(260, 140));
    }

    @Test
    public void brushButtonTogglesTheSliderThatSetsTheWidth() throws Exception {
        final InvertActivity activity = open();
        final SeekBar slider = (SeekBar) activity.findViewById(R.id.seekbar);
        final int normal = art(activity, R.id.Brush);
        click(activity, "Brush");
        assertEquals(View.VISIBLE, slider.getVisibility());
        assertNotEquals(normal, art(activity, R.id.Brush));
        // With width 10, the stroke's own row at y 80 is cleared but y 70, 10 px above it, is not.
        slider.setProgress(10);
        stroke(activity, 80);
        final Bitmap shown = shown(activity);
        assertColor(inverse(LEFT), shown.getPixel(60, 80));
        // The default 35 px brush would have cleared this too.
        assertColor(LEFT, shown.getPixel(60, 70));
        click(activity, "Brush");
        assertEquals(View.INVISIBLE, slider.getVisibility());
        assertEquals(normal, art(activity, R.id.Brush));
    }

    @Test
    public void undoKeepsThePictureOverTheOriginalAndInvertReturns() throws Exception {
        final InvertActivity activity = open();
        // Art of the Invert button at start, when invertMode is 1. Pressing Invert later must
        // bring it back.
        final int invertSelected = art(activity, R.id.invert);
        stroke(activity, 40);
        // Undo sets invertMode to 2 but keeps the earlier stroke: y 40 still shows the inverse,
        // while the untouched row at y 120 shows the original.
        click(activity, "Undo");
        assertEquals(2, activity.invertMode);
        Bitmap shown = shown(activity);
        assertColor(inverse(LEFT), shown.getPixel(60, 40));
        assertColor(LEFT, shown.getPixel(60, 120));
        // In mode 2, a stroke over the cleared row brings back the original colour.
        stroke(activity, 40);
        assertColor(LEFT, shown(activity).getPixel(60, 40));
        final View undoView = drawingView(activity);
        // Pressing Undo while already in mode 2 must keep the same drawing view, not replace it.
        click(activity, "Undo");
        assertSame(undoView, drawingView(activity));

        // Invert returns to mode 1 and its first art. A new stroke at y 120 reveals the inverse,
        // while the undone row at y 40 stays original.
        click(activity, "Invert");
        assertEquals(1, activity.invertMode);
        assertEquals(invertSelected, art(activity, R.id.invert));
        stroke(activity, 120);
        shown = shown(activity);
        assertColor(inverse(LEFT), shown.getPixel(60, 120));
        assertColor(LEFT, shown.getPixel(60, 40));
    }

    @Test
    public void saveAsksThenWritesTheEditedPicture() throws Exception {
        final InvertActivity activity = open();
        final File folder = new File(Environment.getExternalStorageDirectory(), "picinvert");
        stroke(activity, 80);
        click(activity, "Save");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Confirm Save", shadowOf(dialog).getMessage().toString());
        // Cancelling must write nothing, so the folder is either absent or empty.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(folder.exists() && folder.list().length > 0);

        // Confirming writes exactly one PNG with a UUID-shaped name (32 hex digits and 4 hyphens).
        // It is at display size 320x160, not the file's 80x40, and includes the stroke at y 80.
        click(activity, "Save");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Saved successfully!", ShadowToast.getTextOfLatestToast());
        final String[] saved = folder.list();
        assertEquals(1, saved.length);
        assertTrue(saved[0].matches("[0-9a-f-]{36}\\.png"));
        final Bitmap png = BitmapFactory.decodeFile(new File(folder, saved[0]).getPath());
        assertEquals(320, png.getWidth());
        assertEquals(160, png.getHeight());
        assertColor(inverse(LEFT), png.getPixel(60, 80));
        assertColor(LEFT, png.getPixel(60, 20));
    }

    @Test
    public void shareWritesTheFileAndOffersIt() throws Exception {
        final InvertActivity activity = open();
        // Share asks nothing. It writes picblurphoto.png at once, here from an unedited picture,
        // and starts a chooser around an ACTION_SEND that carries a file URI to that file.
        click(activity, "Share");
        final File file = new File(Environment.getExternalStorageDirectory(), "picinvert/picblurphoto.png");
        assertColor(LEFT, BitmapFactory.decodeFile(file.getPath()).getPixel(60, 80));
        final Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        final Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        final Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("file", stream.getScheme());
        assertEquals(file.getPath(), stream.getPath());
        assertEquals("Pic Invert", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Pic Invert", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backHidesTheSliderThenLeavesThroughTheInterstitial() throws Exception {
        final InvertActivity activity = open();
        click(activity, "Brush");
        // With the slider open, the first back press only hides it and leaves the editor running.
        activity.onBackPressed();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.seekbar).getVisibility());
        assertFalse(activity.isFinishing());
        // The second press must finish the editor before the call returns.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
