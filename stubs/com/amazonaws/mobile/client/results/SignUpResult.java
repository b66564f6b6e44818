/*
 * Holds whether sign-up is confirmed and where its code went.
 */
package com.amazonaws.mobile.client.results;

/**
 * Stand-in for the AWS Mobile Client's sign-up result (see AWSMobileClient).
 */
public class SignUpResult {
    private final boolean confirmationState;
    private final UserCodeDeliveryDetails userCodeDeliveryDetails;

    public SignUpResult(boolean confirmationState, UserCodeDeliveryDetails userCodeDeliveryDetails) {
        this.confirmationState = confirmationState;
        this.userCodeDeliveryDetails = userCodeDeliveryDetails;
    }

    public boolean getConfirmationState() {
        return confirmationState;
    }

    public UserCodeDeliveryDetails getUserCodeDeliveryDetails() {
        return userCodeDeliveryDetails;
    }
}
