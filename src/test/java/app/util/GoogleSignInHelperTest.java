/*
 * Hands GoogleSignInHelper an activity result shaped like the sign-in screen's, an intent carrying
 * a GoogleSignInAccount under the googleSignInAccount extra. The test then checks what the
 * callback's photoUrl parameter receives.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoogleSignInHelperTest {

    /** The sign-in result intent reaches a plain callback as fields, a missing photo as "". */
    @Test
    public void signInResultReachesTheCallback() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GoogleSignInHelper helper = new GoogleSignInHelper(activity, "client-id.apps.googleusercontent.com");
        // A one-element array lets the lambda store a value the test reads afterward, since
        // captured locals must be effectively final.
        final String[] photo = {null};
        helper.setCallback((idToken, id, displayName, photoUrl) -> photo[0] = photoUrl);
        Intent data = new Intent().putExtra("googleSignInAccount",
                GoogleSignInAccount.fromAccount(new Account("her@example.com", "com.google")));
        // The test passes only if 101 with RESULT_OK is a result the helper handles. An account
        // built from a bare Account has no photo, so "" shows that a missing photo reaches the
        // callback as an empty string.
        helper.handleActivityResult(101, Activity.RESULT_OK, data);
        assertEquals("", photo[0]);
    }
}
