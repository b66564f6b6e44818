/*
 * Drives the first run through splash, consent, the start choice, onboarding, log-in and recovery,
 * reading each hop from the intent an activity started. The GDPR test sets the SIM country before
 * any splash is built. The last test keeps the choice screen stopped while later screens run, then
 * restarts it to see whether it has finished itself. reachMain waits for the recovery screen to
 * finish and expects it to have started Main.
 */
package co.melrenex.pinkbird.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.telephony.TelephonyManager;

import androidx.fragment.app.Fragment;

import app.period.sync.DataStore;
import app.util.AppPrefs;
import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.fragment.PeriodStartFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** J4 consent and J5 the first-run choice. */
@RunWith(RobolectricTestRunner.class)
public class StartChooseActivityTest {

    /**
     * Takes the next started intent off the queue, so each call checks one hop and a second call
     * on the same activity sees the one after it.
     */
    private static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** J4: in a GDPR region the launch asks for consent; closing it starts nothing, accepting starts the app again. */
    @Test
    public void gdprRegionAsksConsentBeforeTheStart() {
        // The SIM country has to be set before the splash is built, so that its region check sees
        // a German SIM and routes to consent.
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
        // After acceptance the same German SIM no longer leads to consent, which shows the grant
        // was stored.
        assertEquals(StartChooseActivity.class.getName(), next(Robolectric.buildActivity(SplashActivity.class).setup().get()));
    }

    /** J5: "get started" opens the onboarding; "restore" opens the login to the account that keeps the data. */
    @Test
    public void getStartedOpensOnboardingRestoreOpensLogin() {
        // Marks a new install so the choice runs as a first run. Both buttons are tapped in turn,
        // and next consumes each intent, so the order of the asserts matters.
        AppPrefs.setNewInstall(true);
        StartChooseActivity choose = Robolectric.buildActivity(StartChooseActivity.class).setup().get();
        choose.findViewById(R.id.tvGetStartedBtn).performClick();
        assertEquals(GuideActivity.class.getName(), next(choose));
        choose.findViewById(R.id.tvRestoreBtn).performClick();
        assertEquals(LoginActivity.class.getName(), next(choose));
        assertFalse(AppPrefs.isFirstRun());
    }

    /**
     * J5/J6: once the first run reaches the main screen, through the onboarding or through a restore
     * after log-in, the choice under it closes: Back from Main (its restart) does not show it.
     */
    @Test
    public void choiceClosesWhenTheFirstRunReachesMain() throws Exception {
        // Brings up the shared stub server before the onboarding and log-in screens are driven.
        StubServer.shared();
        ActivityController<StartChooseActivity> choose = Robolectric.buildActivity(StartChooseActivity.class).setup();
        choose.get().findViewById(R.id.tvGetStartedBtn).performClick();
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, shadowOf(choose.get()).getNextStartedActivity()).setup().get();
        // Pauses and stops the choice as if the onboarding covers it, so that the later restart
        // replays its return to the foreground.
        choose.pause().stop();
        // Two page turns reach the period-start page. Its Next button is found among the attached
        // fragments, and the intent it starts is handed to reachMain.
        guide.onNextPage();
        guide.onNextPage();
        for (Fragment page : guide.getSupportFragmentManager().getFragments()) {
            if (page instanceof PeriodStartFragment) {
                page.requireView().findViewById(R.id.tvNextBtn).performClick();
            }
        }
        reachMain(shadowOf(guide).getNextStartedActivity());
        // Restarting the stopped choice, as Back from Main would, must find it already finishing.
        choose.restart().start();
        assertTrue(choose.get().isFinishing());

        // Clears the finish signal left by the first path, so the fresh choice screen for the
        // restore path stays open.
        DataStore.INSTANCE.getFinishSignal().setValue(false);
        choose = Robolectric.buildActivity(StartChooseActivity.class).setup();
        choose.get().findViewById(R.id.tvRestoreBtn).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(choose.get()).getNextStartedActivity()).setup().get();
        choose.pause().stop();
        // Calls the sign-in callback directly with a sample address and no UI. The intent it
        // starts is the one reachMain opens as the recovery screen.
        login.onSignedIn("user@example.com", 0);
        reachMain(shadowOf(login).getNextStartedActivity());
        choose.restart().start();
        assertTrue(choose.get().isFinishing());
    }

    private static void reachMain(Intent recovery) throws Exception {
        RecoveryActivity activity = Robolectric.buildActivity(RecoveryActivity.class, recovery).setup().get();
        // Gives recovery up to 40 rounds of 500 ms of looper time plus a 50 ms real sleep, and
        // stops once the screen is finishing.
        for (int i = 0; i < 40 && !activity.isFinishing(); i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertEquals(MainActivity.class.getName(), next(activity));
    }
}
