/*
 * Receives the outcome of a confirm-forgot-password request and passes it to a task run on the
 * activity's UI thread, keeping the email for later navigation.
 */
package co.melrenex.pinkbird.activity;

import com.amazonaws.mobile.client.Callback;
import com.amazonaws.mobile.client.results.ForgotPasswordResult;

class ForgotPasswordCallback implements Callback<ForgotPasswordResult> {
    final ResetPwdActivity activity;

    /**
     * Passed on to the login screen once the reset completes.
     */
    final String email;

     ForgotPasswordCallback(ResetPwdActivity activity, String email) {
        this.activity = activity;
        this.email = email;
    }


    @Override
    public void onResult(ForgotPasswordResult result) {
        activity.runOnUiThread(new ForgotPasswordResultTask(this, result));
    }

    @Override
    public void onError(Exception error) {
        activity.runOnUiThread(new ForgotPasswordErrorTask(this, error));
    }
}
