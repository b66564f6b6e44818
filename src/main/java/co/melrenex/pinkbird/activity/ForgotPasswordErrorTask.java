/*
 * Runnable that shows a failed password-reset confirmation on the UI thread through the owning
 * activity's error handler.
 */
package co.melrenex.pinkbird.activity;

class ForgotPasswordErrorTask implements Runnable {
    final ForgotPasswordCallback callback;

    final Exception error;

    ForgotPasswordErrorTask(ForgotPasswordCallback callback, Exception error) {
        this.callback = callback;
        this.error = error;
    }

    @Override
    public void run() {
        callback.activity.showError(error);
    }
}
