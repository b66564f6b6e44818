package com.amazonaws.mobile.client;

/**
 * Stand-in for the AWS Mobile Client's result callback (aws-android-sdk-mobile-client, not in this
 * build: the Cognito sign-in service is not rebuilt).
 */
public interface Callback<R> {
    void onResult(R result);

    void onError(Exception e);
}
