/*
 * Runs on the UI thread after a confirm-forgot-password result. It closes the progress dialog and
 * logs the state. On DONE it shows a success toast and returns to login with the email filled in.
 */
package co.melrenex.pinkbird.activity;

import co.melrenex.pinkbird.R;
import android.util.Log;

import com.amazonaws.mobile.client.results.ForgotPasswordResult;

import app.util.UiHelper;

class ForgotPasswordResultTask implements Runnable {
    final ForgotPasswordCallback callback;
    final ForgotPasswordResult result;

    ForgotPasswordResultTask(ForgotPasswordCallback callback, ForgotPasswordResult result) {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public void run() {
        callback.activity.dismissProgressDialog();
        Log.d(callback.activity.className, "forgot password state: " + result.getState());
        switch (result.getState()) {
            case DONE:
                UiHelper.showToast(callback.activity.getString(R.string.reset_password_success),
                        false);
                callback.activity.navigateToLogin(callback.email);
                break;

            // Any other state only shows a toast and leaves the user on the reset screen.
            default:
                UiHelper.showToast("un-supported forgot password state", false);
        }
    }

}
