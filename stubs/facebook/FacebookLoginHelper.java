package facebook;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the app's Facebook Login wrapper (the Facebook SDK and its sign-in service are not
 * rebuilt): no Facebook account can be reached, so every log-in ends in onError and there is no
 * session to sign out of or result to take back.
 */
public class FacebookLoginHelper {
    private final Activity activity;

    public FacebookLoginHelper(Activity activity) {
        this.activity = activity;
    }

    public void logIn(FacebookLoginCallback callback) {
        callback.onError("Facebook login is not available on " + activity.getPackageName());
    }

    public void signOut() {
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
