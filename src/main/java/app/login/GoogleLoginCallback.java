package app.login;

/**
 * Receives the Google account fields once a sign-in succeeds.
 */
public interface GoogleLoginCallback {

    /**
     * Called with the signed-in account's id token, id, display name and photo address.
     */
    void onSignInResult(String idToken, String id, String displayName, String photoUrl);

}
