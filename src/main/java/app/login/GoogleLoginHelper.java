/*
 * Wraps one GoogleSignInClient built for a single activity. signIn stores the callback and opens
 * the account picker with request code 101. The helper does not read that result itself.
 */
package app.login;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

/**
 * Starts the Google sign-in screen for an id token and the e-mail; the activity passes the result
 * (request code 101) back to the subclass.
 */
public class GoogleLoginHelper {

    private final FragmentActivity activity;
    private final GoogleSignInClient client;
    private GoogleLoginCallback callback;

    public GoogleLoginHelper(FragmentActivity activity, String clientId) {
        this.activity = activity;
        // requestIdToken takes the server's OAuth client id, so the token issued can be checked by
        // that backend.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(clientId)
                .requestEmail()
                .build();
        // The client is bound to this activity and lives as long as the helper.
        this.client = GoogleSignIn.getClient(activity, options);
    }

    public void setCallback(GoogleLoginCallback googleLoginCallback) {
        callback = googleLoginCallback;
    }

    public void signIn(GoogleLoginCallback googleLoginCallback) {
        setCallback(googleLoginCallback);
        // The result arrives in this activity's onActivityResult under code 101, not in a
        // fragment's.
        activity.startActivityForResult(client.getSignInIntent(), 101);
    }

    public void signOut() {
        // The Task returned is not awaited; the sign-out finishes in the background.
        client.signOut();
    }
}
