/*
 * Checks under Robolectric that an interstitial ad that never fills can be asked to show without
 * harm. The app context is set and the ad SDK is started. The activity built afterwards must be
 * the SDK's host activity. Both show calls return false, and the activity is not finishing.
 */
package co.melrenex.pinkbird.ad;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import androidx.appcompat.app.AppCompatActivity;

import com.synerix.android.appcontext.AppContextHolder;
import com.synerix.android.basead3.SynerixAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.ads.InterstitialAd2;
import app.analytics.AdmobModuleKt;

@RunWith(RobolectricTestRunner.class)
public class AdHelperTest {

    @Test
    public void anAdThatNeverFillsShowsNothingAndLeavesTheScreenWorking() {
        new AppContextHolder().init(RuntimeEnvironment.getApplication());
        AdHelper.INSTANCE.initSdk();
        ShadowLooper.idleMainLooper();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        assertSame(activity, SynerixAd.INSTANCE.getHostActivity());

        InterstitialAd2 ad = AdmobModuleKt.getAdmobAdOrNull(AdmobModule.INSTANCE);
        assertNotNull(ad);
        assertFalse(ad.show());
        // The second show comes after pending main-thread work has run, so anything the first call
        // queued is done before asking again.
        ShadowLooper.idleMainLooper();
        assertFalse(ad.show());
        assertFalse(activity.isFinishing());
    }
}
