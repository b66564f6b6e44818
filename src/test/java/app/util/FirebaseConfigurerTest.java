/*
 * Sets App.context to the Robolectric application and initialises remote config through
 * FirebaseConfigurer. It then checks that AppHelper's market rating threshold reads the defaults
 * value of 4, without waiting for any fetch.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import co.melrenex.pinkbird.application.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FirebaseConfigurerTest {

    /** Remote config answers the defaults resource: the rating threshold of 4 stars. */
    @Test
    public void remoteConfigAnswersItsDefaults() {
        App.context = RuntimeEnvironment.getApplication();
        FirebaseConfigurer.INSTANCE.initRemoteConfig();
        assertEquals(4, AppHelper.getMarketMinStars());
    }
}
