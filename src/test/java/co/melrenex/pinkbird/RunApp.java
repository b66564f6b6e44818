/*
 * Launches the app twice in one test and prints every screen it walks through. Each launch begins
 * with the package's launcher intent and follows the chain of started activities, up to six
 * screens. Every screen is built and resumed, then given a few seconds of looper time to start the
 * next one, and is then printed. The second launch runs in the same application as the first, so
 * whatever the first run stored is what the later launch finds.
 */
package co.melrenex.pinkbird;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import s3store.LocalS3Server;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program under Robolectric, its host here: Robolectric creates the Application named in the manifest,
 * the launcher intent starts the first screen, and every activity the app starts is followed and printed with its
 * title and visible texts. First the first run, then a later launch. Not part of the normal test run:
 * {@code mvn -B test -Dtest=RunApp -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    /**
     * Runs once before the test, so both shared servers are in place before the first screen is
     * built.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.shared();
        LocalS3Server.shared();
    }

    @Test
    public void run() throws Exception {
        System.out.println("== first run");
        launch();
        // No reset happens between the two calls, so this run sees the preferences and database
        // that the first run left behind.
        System.out.println("== later launch");
        launch();
    }

    private void launch() throws Exception {
        // This is null when the package has no launcher activity, and then the loop below does
        // nothing.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The cap of six ends the walk even when screens keep starting one another.
        for (int screens = 0; intent != null && screens < 6; screens++) {
            // Throws when the component's class is missing or is not an Activity, which fails the
            // run rather than skipping the screen.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Peeks without taking the intent. Each round idles the main looper for 500 ms and
            // sleeps 100 ms of real time, so work on other threads can post back. The wait ends at
            // the first started activity, or after 20 rounds (about 2 s of real time).
            for (int i = 0; i < 20 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
                ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
                Thread.sleep(100);
            }
            print(activity);
            // Unlike peek, this takes the intent off the queue, so the next screen's wait starts
            // from an empty queue.
            intent = shadowOf(activity).getNextStartedActivity();
            // An implicit intent names no class to build, so it is printed as is and the walk ends
            // there.
            if (intent != null && intent.getComponent() == null) {
                System.out.println("   -> " + intent);
                intent = null;
            }
        }
    }

    private static void print(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        // Adds " (finished)" when the screen has already called finish, for example a splash
        // screen that only forwards.
        System.out.println("[" + activity.getClass().getSimpleName() + "] " + activity.getTitle() + (activity.isFinishing() ? " (finished)" : ""));
        for (String text : texts) {
            System.out.println("   " + text);
        }
    }

    private static void collect(View view, List<String> texts) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditTexts and Buttons are TextViews too, so their texts are listed as well. Empty texts
        // are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
