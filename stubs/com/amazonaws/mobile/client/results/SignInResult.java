/*
 * Holds the sign-in state and where any code went.
 */
package com.amazonaws.mobile.client.results;

/**
 * Stand-in for the AWS Mobile Client's sign-in result (see AWSMobileClient).
 */
public class SignInResult {
    private final SignInState signInState;
    private final UserCodeDeliveryDetails codeDetails;

    public SignInResult(SignInState signInState, UserCodeDeliveryDetails codeDetails) {
        this.signInState = signInState;
        this.codeDetails = codeDetails;
    }

    public SignInState getSignInState() {
        return signInState;
    }

    public UserCodeDeliveryDetails getCodeDetails() {
        return codeDetails;
    }
}
