/*
 * Turns a Google Sign-In result intent into a call on the login callback. The setter keeps its own
 * reference to the callback because results are handled here. A SignInAccountCallback gets the
 * whole account, and any other callback gets the id token, id, display name and photo URL as a
 * string.
 */
package app.util;

import android.content.Intent;
import android.net.Uri;

import app.login.GoogleLoginCallback;
import app.login.GoogleLoginHelper;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

public class GoogleSignInHelper extends GoogleLoginHelper {

    /**
     * Stays null until setCallback runs, and until then successful sign-ins are dropped.
     */
    private GoogleLoginCallback callback;

    public GoogleSignInHelper(androidx.fragment.app.FragmentActivity activity, String clientId) {
        super(activity, clientId);
    }

    @Override
    public void setCallback(GoogleLoginCallback googleLoginCallback) {
        super.setCallback(googleLoginCallback);
        callback = googleLoginCallback;
    }

    public void handleActivityResult(
            int requestCode,
            int resultCode,
            Intent data
    ) {
        // Only request code 101 is handled, and other activity results are ignored.
        if (requestCode == 101) {
            GoogleSignInResult result =
                    Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    /**
     * Failed results and null accounts produce no callback at all.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            if (callback != null && acct != null) {
                if (callback instanceof SignInAccountCallback) {
                    ((SignInAccountCallback) callback).onSignInAccount(acct);
                } else {
                    callback.onSignInResult(
                            acct.getIdToken(),
                            acct.getId(),
                            acct.getDisplayName(),
                            photoUrlToString(acct.getPhotoUrl())
                    );
                }
            }
        }
    }

    /**
     * A missing photo becomes an empty string, so the callback never receives null.
     */
    private String photoUrlToString(Uri uri) {
        if (uri != null) {
            return uri.toString();
        }
        return "";
    }
}
