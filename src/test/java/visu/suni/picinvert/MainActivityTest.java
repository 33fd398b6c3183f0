/*
 * Robolectric tests that build MainActivity, call its button handlers directly with a null View,
 * and feed results back through the shadow's receiveResult to see what opens next. A started
 * editor is recognised by its InvertActivity component, and the image by its "ImagePath" extra.
 * JUnit makes a new instance for each test, so every test gets its own controller and activity.
 */
package visu.suni.picinvert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/**
 * The start screen's jobs: gallery, camera, more apps and the exit dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    /**
     * The exact data string that both the More button and the exit dialog's Yes must open.
     */
    private static final String STORE_SEARCH = "market://search?q=pub:Sample+Publisher&c=apps";

    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity activity = controller.get();

    /** Checks that the editor was opened and returns the path it was given. */
    private String openedImagePath() {
        // Goes through controller.get() because after recreate() the controller holds a new
        // activity, while the activity field still points at the old one.
        final Intent editor = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(InvertActivity.class.getName(), editor.getComponent().getClassName());
        return editor.getStringExtra("ImagePath");
    }

    @Test
    public void galleryPickOpensEditorOnTheMediaStorePathThroughTheInterstitial() {
        // The device's media store holds the picked image.
        final ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.jpg");
        image.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/");
        // Inserting the row gives a content URI, which the activity must turn into a file path on
        // external storage.
        final Uri picked = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        activity.OnGalleryButton(null);
        final IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The pick is wrapped in a chooser started for request code 32, with the ACTION_PICK as
        // its EXTRA_INTENT.
        assertEquals(32, chooser.requestCode);
        final Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        assertTrue(pick.getBooleanExtra(Intent.EXTRA_LOCAL_ONLY, false));
        // Removes the chooser from the started list, so later reads see only what the result
        // opens.
        shadowOf(activity).clearNextStartedActivities();

        // receiveResult routes the result to the request started with this intent. A cancelled
        // pick must start nothing.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The media store names the file DCIM/picked<suffix>.jpg.
        final String path = openedImagePath();
        assertTrue(path, path.startsWith(Environment.getExternalStorageDirectory() + "/DCIM/picked"));
        // MainAdListener loaded the next ad before opening the editor.
        assertTrue(activity.interstitialAd.a());
    }

    @Test
    public void cameraCaptureOpensEditorOnTheTakenFile() {
        activity.OnCameraButton(null);
        final IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        // The capture goes out with request code 16 and a file URI. The file sits directly under
        // external storage, with a name of digits plus .jpg.
        assertEquals(16, capture.requestCode);
        assertEquals("android.media.action.IMAGE_CAPTURE", capture.intent.getAction());
        final Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("file", output.getScheme());
        final File photo = new File(output.getPath());
        assertEquals(Environment.getExternalStorageDirectory(), photo.getParentFile());
        assertTrue(photo.getName().matches("\\d+\\.jpg"));
        shadowOf(activity).clearNextStartedActivities();

        // The start screen may be destroyed and made again while the camera app is in front.
        controller.recreate();
        // The result carries no data, so the editor's path can only come from what the activity
        // kept across the recreate.
        shadowOf(controller.get()).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertEquals(photo.getPath(), openedImagePath());
    }

    @Test
    public void moreAppsOpensTheStoreSearch() {
        activity.OnMoreButton(null);
        final Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE_SEARCH, store.getDataString());
    }

    /**
     * Back shows the exit dialog. After the click, the looper is idled so the button's handler has
     * run before the caller asserts.
     */
    private AlertDialog pressBackAndClick(MainActivity activity, int button) {
        activity.onBackPressed();
        final AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void exitDialogNoFinishesAndYesFinishesAfterTheStore() {
        final AlertDialog dialog = pressBackAndClick(activity, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Thank you for using this app!!", shadowOf(dialog).getTitle().toString());
        assertEquals("Want to try more?", shadowOf(dialog).getMessage().toString());
        assertTrue(activity.isFinishing());

        // A second activity is needed because the first is already finishing.
        final MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
        pressBackAndClick(other, DialogInterface.BUTTON_POSITIVE);
        final IntentForResult store = shadowOf(other).getNextStartedActivityForResult();
        assertEquals(48, store.requestCode);
        assertEquals(STORE_SEARCH, store.intent.getDataString());
        // Yes does not finish at once. The start screen finishes only when result 48 comes back,
        // even a cancelled one.
        assertFalse(other.isFinishing());
        shadowOf(other).receiveResult(store.intent, Activity.RESULT_CANCELED, null);
        assertTrue(other.isFinishing());
    }
}
