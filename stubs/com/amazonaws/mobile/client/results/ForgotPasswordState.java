package com.amazonaws.mobile.client.results;

/**
 * Stand-in for the AWS Mobile Client's forgot-password states (see AWSMobileClient).
 */
public enum ForgotPasswordState {
    /**
     * The SDK enum also has UNKNOWN.
     */
    CONFIRMATION_CODE,
    DONE
}
