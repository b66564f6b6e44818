/*
 * Runs the onboarding guide under Robolectric and checks its pager. One test taps Next on the
 * first page, then waits until the stored profile holds a period length of 5. The other jumps
 * straight to page 1 and checks that back is handled inside the pager.
 */
package co.melrenex.pinkbird.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.local.model.UserProfile;
import co.melrenex.pinkbird.room.ProfileRepository;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    /** J6: the period-length page stores its pick in the profile and the guide moves to the cycle page. */
    @Test
    public void periodLengthPageStoresLengthAndGoesOn() throws Exception {
        GuideActivity activity = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.vpGuide);
        assertEquals(0, pager.getCurrentItem());

        activity.findViewById(R.id.tvGuideNext).performClick();
        // Runs any work the click posted to the main looper before the current page is read.
        ShadowLooper.idleMainLooper();
        assertEquals(1, pager.getCurrentItem());

        UserProfile profile = null;
        // The profile write may finish after the click returns, so the store is polled up to 50
        // times, 50 ms apart (about 2.5 s). If the write never lands, profile stays null or
        // without a length, and the assertion below fails.
        for (int i = 0; i < 50 && (profile == null || profile.getLop() == null); i++) {
            Thread.sleep(50);
            profile = ProfileRepository.INSTANCE.get();
        }
        assertEquals(Integer.valueOf(5), profile.getLop());
    }

    /** J6: back on the period-length page returns to the first page and leaves the guide open. */
    @Test
    public void backGoesToThePreviousPage() {
        GuideActivity activity = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.vpGuide);
        pager.setCurrentItem(1);

        activity.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        // Not finishing shows that back only turned the page and did not close the activity.
        assertFalse(activity.isFinishing());
    }
}
