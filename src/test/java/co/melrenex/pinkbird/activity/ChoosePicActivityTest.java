/*
 * Checks the picture chooser's two sources under Robolectric. Each test taps one source and takes
 * the outside activity that the screen started. It then feeds a result back through the shadow and
 * reads the screen's own result.
 */
package co.melrenex.pinkbird.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import co.melrenex.pinkbird.R;

@RunWith(RobolectricTestRunner.class)
public class ChoosePicActivityTest {

    /** J16: a picture picked from the album comes back to the profile screen as the result Uri. */
    @Test
    public void albumPickReturnsPictureUri() {
        ChoosePicActivity activity = Robolectric.buildActivity(ChoosePicActivity.class).setup().get();
        ShadowActivity shadow = Shadows.shadowOf(activity);
        // The album tap must start an ACTION_GET_CONTENT picker and nothing else.
        activity.findViewById(R.id.tvChooseAlbum).performClick();
        Intent album = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());

        Uri picture = Uri.parse("content://media/external/images/media/7");
        // The Uri only has to survive the round trip; nothing opens it, so no such image needs to
        // exist.
        shadow.receiveResult(album, Activity.RESULT_OK, new Intent().setData(picture));

        // Picking finishes the chooser at once, with the picked Uri as its result data.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(picture, shadow.getResultIntent().getData());
    }

    /** The camera writes into a file of the app's FileProvider, and that file's Uri is returned. */
    @Test
    public void cameraReturnsItsOutputUri() {
        ChoosePicActivity activity = Robolectric.buildActivity(ChoosePicActivity.class).setup().get();
        ShadowActivity shadow = Shadows.shadowOf(activity);
        activity.findViewById(R.id.tvChooseCamera).performClick();
        Intent camera = shadow.getNextStartedActivity();
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri comes from the app's FileProvider authority, so the camera app can be
        // granted write access to a file that belongs to this app.
        assertEquals("co.melrenex.pinkbird.fileProvider", output.getAuthority());

        // The camera result carries no data, so the returned Uri can only be the EXTRA_OUTPUT that
        // the screen itself supplied.
        shadow.receiveResult(camera, Activity.RESULT_OK, null);

        assertEquals(output, shadow.getResultIntent().getData());
    }
}
