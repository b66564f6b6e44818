package com.amazonaws.mobile.client.results;

/**
 * Stand-in for the AWS Mobile Client's sign-in states (see AWSMobileClient).
 */
public enum SignInState {
    /**
     * The SDK enum also has further challenge states and UNKNOWN.
     */
    SMS_MFA,
    NEW_PASSWORD_REQUIRED,
    DONE
}
