package com.amazonaws.mobile.client;

/**
 * Stand-in for the AWS Mobile Client's user state (see AWSMobileClient in this folder).
 */
public enum UserState {
    /**
     * The SDK enum also has GUEST and UNKNOWN.
     */
    SIGNED_IN,
    SIGNED_OUT
}
