package co.melrenex.pinkbird.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.telephony.TelephonyManager;

import app.util.AppPrefs;
import co.melrenex.pinkbird.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J4 consent and J5 the first-run choice. */
@RunWith(RobolectricTestRunner.class)
public class StartChooseActivityTest {

    private static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** J4: in a GDPR region the launch asks for consent; closing it starts nothing, accepting starts the app again. */
    @Test
    public void gdprRegionAsksConsentBeforeTheStart() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimCountryIso("de");
        assertEquals(EuropeanGDPRAuthActivity.class.getName(), next(Robolectric.buildActivity(SplashActivity.class).setup().get()));

        EuropeanGDPRAuthActivity closed = Robolectric.buildActivity(EuropeanGDPRAuthActivity.class).setup().get();
        closed.findViewById(R.id.ivCancel).performClick();
        assertTrue(closed.isFinishing());
        assertNull(shadowOf(closed).getNextStartedActivity());
        assertFalse(AppPrefs.getBoolean("key_has_grant_european_gdpr_auth"));

        EuropeanGDPRAuthActivity consent = Robolectric.buildActivity(EuropeanGDPRAuthActivity.class).setup().get();
        consent.findViewById(R.id.tvAcceptBtn).performClick();
        assertEquals(SplashActivity.class.getName(), next(consent));
        assertEquals(StartChooseActivity.class.getName(), next(Robolectric.buildActivity(SplashActivity.class).setup().get()));
    }

    /** J5: "get started" opens the onboarding; "restore" opens the login to the account that keeps the data. */
    @Test
    public void getStartedOpensOnboardingRestoreOpensLogin() {
        AppPrefs.setNewInstall(true);
        StartChooseActivity choose = Robolectric.buildActivity(StartChooseActivity.class).setup().get();
        choose.findViewById(R.id.tvGetStartedBtn).performClick();
        assertEquals(GuideActivity.class.getName(), next(choose));
        choose.findViewById(R.id.tvRestoreBtn).performClick();
        assertEquals(LoginActivity.class.getName(), next(choose));
        assertFalse(AppPrefs.isFirstRun());
    }
}
