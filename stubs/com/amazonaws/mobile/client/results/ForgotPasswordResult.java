package com.amazonaws.mobile.client.results;

/**
 * Stand-in for the AWS Mobile Client's forgot-password result (see AWSMobileClient).
 */
public class ForgotPasswordResult {
    private final ForgotPasswordState state;

    public ForgotPasswordResult(ForgotPasswordState state) {
        this.state = state;
    }

    public ForgotPasswordState getState() {
        return state;
    }
}
