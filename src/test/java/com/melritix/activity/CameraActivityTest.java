/*
 * Checks that the camera page sends a picture, either taken by a camera app or picked as content,
 * on to the photo editor. Each test taps a button, captures the intent started for a result,
 * clears the started-activity queue and feeds back a result. assertEditorOpened then reads the
 * next started activity, checks its extras and checks that the camera page has finished. One test
 * recreates the activity between launching the camera and getting the result, so the output URI
 * has to survive through the saved state.
 */
package com.melritix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.melritix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The camera page, as HomeActivity's camera button opens it for a logged-in user (no extras). */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    private static Activity open() {
        // An intent with no extras, as the home camera button sends; setup() takes the activity to
        // resumed.
        return Robolectric.buildActivity(CameraActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)).setup().get();
    }

    /** The editor is opened with the picture and the extras BeautifyPhotosActivity reads. */
    private static void assertEditorOpened(Activity camera, Uri picture) {
        // Callers clear the queue after capturing the camera or picker intent, so the next started
        // intent is the one fired by the result.
        Intent editor = shadowOf(camera).getNextStartedActivity();
        assertEquals(BeautifyPhotosActivity.class.getName(), editor.getComponent().getClassName());
        // The editor must get the same URI the camera was told to write to, as a string.
        assertEquals(picture.toString(), editor.getStringExtra("imgUri"));
        // The defaults of -1 and true differ from the expected values, so a missing extra fails
        // rather than passing.
        assertEquals(0, editor.getIntExtra("bound", -1));
        assertEquals(0, editor.getIntExtra("pictxt", -1));
        assertEquals("", editor.getStringExtra("carryString"));
        assertFalse(editor.getBooleanExtra("isRelease", true));
        assertTrue(camera.isFinishing());
    }

    @Test
    public void takenPictureGoesToTheEditor() {
        Activity camera = open();
        camera.findViewById(R.id.photo_camera_take).performClick();
        ShadowActivity.IntentForResult shoot = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shoot.intent.getAction());
        // The result below comes with null data, so the picture's location is known only through
        // this EXTRA_OUTPUT URI.
        Uri output = shoot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(output);
        // Clearing leaves only the intent started in response to the result for assertEditorOpened
        // to read.
        shadowOf(camera).clearNextStartedActivities();
        shadowOf(camera).receiveResult(shoot.intent, Activity.RESULT_OK, null);
        assertEditorOpened(camera, output);
    }

    @Test
    public void takenPictureGoesToTheEditorAfterTheActivityIsRecreated() {
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)).setup();
        controller.get().findViewById(R.id.photo_camera_take).performClick();
        ShadowActivity.IntentForResult shoot = shadowOf(controller.get()).getNextStartedActivityForResult();
        Uri output = shoot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // while the camera app is open, the activity is recreated from its saved state
        controller.recreate();
        // After recreate, get() returns the new instance; the result goes to it, and it must still
        // know the output URI captured before.
        Activity camera = controller.get();
        shadowOf(camera).clearNextStartedActivities();
        shadowOf(camera).receiveResult(shoot.intent, Activity.RESULT_OK, null);
        assertEditorOpened(camera, output);
    }

    @Test
    public void pickedPictureGoesToTheEditor() {
        Activity camera = open();
        camera.findViewById(R.id.photo_camera_pick).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        shadowOf(camera).clearNextStartedActivities();
        Uri chosen = Uri.parse("content://media/external/images/media/7");
        // A picker returns the chosen content URI as the result data, and the editor must receive
        // it unchanged.
        shadowOf(camera).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(chosen));
        assertEditorOpened(camera, chosen);
    }
}
