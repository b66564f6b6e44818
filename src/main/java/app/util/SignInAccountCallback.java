/*
 * A login callback that GoogleSignInHelper gives the whole signed-in account.
 */
package app.util;

import app.login.GoogleLoginCallback;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public interface SignInAccountCallback extends GoogleLoginCallback {

    void onSignInAccount(GoogleSignInAccount acct);

}
