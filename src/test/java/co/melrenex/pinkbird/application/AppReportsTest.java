/*
 * Checks two things the app reports, under Robolectric. At start, the online version served by the
 * stub server's version service is kept in shared preferences. Opening the VIP screen from the Me
 * tab logs an analytics event. The RecordingAnalytics shadow stands in for
 * FirebaseAnalytics.logEvent for the whole class and collects each event into a static list. The
 * version entry is put on the stub server once, before any test runs.
 */
package co.melrenex.pinkbird.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.activity.MainActivity;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppReportsTest.RecordingAnalytics.class)
public class AppReportsTest {

    /** Keeps the events the app hands to Firebase Analytics, which sends nothing from here. */
    @Implements(FirebaseAnalytics.class)
    public static class RecordingAnalytics {
        /**
         * Static and shared by every test in the class and never emptied automatically, so the VIP
         * test clears it just before its own tap and reads only the last entry.
         */
        static final List<Bundle> events = new ArrayList<>();

        @Implementation
        public void logEvent(String name, Bundle params) {
            // The params are copied and the event name is added under "event", so one Bundle
            // carries both and the test reads the name back with getString("event").
            Bundle event = new Bundle(params);
            event.putString("event", name);
            events.add(event);
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.shared().getVersionService().putVersion("co.melrenex.pinkbird", "", "1.23.0");
    }

    /** J41: at start the app asks the version service and keeps the newer online version. */
    @Test
    public void startKeepsTheNewerOnlineVersion() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("sp_app_version_control", Context.MODE_PRIVATE);
        // The version is stored by work outside the test thread, so the test polls up to 100 times
        // at 50 ms, about 5 seconds, and asserts whatever is there then.
        for (int i = 0; i < 100 && !prefs.contains("key_online_version"); i++) {
            Thread.sleep(50);
        }
        assertEquals("1.23.0", prefs.getString("key_online_version", null));
    }

    /** J46: opening the VIP screen from Me is logged with its source page and the common parameters. */
    @Test
    public void vipOpenedFromMeIsLogged() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tabMeFrame).performClick();
        ShadowLooper.idleMainLooper();
        RecordingAnalytics.events.clear();
        main.findViewById(R.id.ll_vip).performClick();

        Bundle event = RecordingAnalytics.events.get(RecordingAnalytics.events.size() - 1);
        assertEquals("Page_Vip_Show", event.getString("event"));
        assertEquals("Tabme", event.getString("FromPage"));
        assertEquals("googleplay", event.getString("channel"));
        assertTrue(event.containsKey("isNew"));
    }
}
