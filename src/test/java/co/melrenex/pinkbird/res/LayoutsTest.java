/*
 * Inflates each layout file found in the app's layout resource folder into a throwaway FrameLayout
 * of an activity themed with AppTheme. A missing view class or a rejected attribute fails the test
 * with that layout's name.
 */
package co.melrenex.pinkbird.res;

import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import co.melrenex.pinkbird.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    /** Each layout of the app inflates under its theme: each view class it names exists and takes its attributes. */
    @Test
    public void everyLayoutInflates() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).create().get();
        activity.setTheme(R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(activity);
        // The list is read from src/main/res/layout relative to the working directory. Each name
        // without ".xml" is looked up as a static field of R.layout to get its id.
        for (String file : new File("src/main/res/layout").list()) {
            String name = file.substring(0, file.length() - ".xml".length());
            try {
                assertNotNull(inflater.inflate(R.layout.class.getField(name).getInt(null), new FrameLayout(activity), true));
            } catch (RuntimeException e) {
                // A RuntimeException from reflection or inflation is rethrown as a failure that
                // names the layout and keeps the cause.
                throw new AssertionError("layout " + name, e);
            }
        }
    }
}
