/*
 * Loads a drawable resource through ImageLoader into a 48 by 48 ImageView, asking for a circular
 * shape and a blur filter. It waits for the completion callback, then checks that the view holds a
 * drawable.
 */
package co.melrenex.pinkbird.image.load;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import co.melrenex.pinkbird.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    /** A circular, blurred image runs through the shape and filter transformations into the view. */
    @Test
    public void shapedAndFilteredImageIsShown() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ImageView view = new ImageView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(48, 48));
        // A one-element array lets the lambda set the flag, since a captured local must be
        // effectively final.
        final boolean[] loaded = {false};
        new ImageLoader(context, view).loadResourceSized(R.drawable.creamy, -1, -1,
                ImageLoader.ImageShape.CIRCULAR, ImageLoader.ImageFilter.BLUR, () -> loaded[0] = true, 0);
        // Polls up to 200 times at 20 ms (about 4 seconds), running the main looper each time so
        // work posted there can reach the callback.
        for (int i = 0; i < 200 && !loaded[0]; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(loaded[0]);
        assertNotNull(view.getDrawable());
    }
}
