/*
 * Carries only the identity id that federated sign-in uses.
 */
package com.amazonaws.mobile.client;

/**
 * Stand-in for the AWS Mobile Client's federated sign-in options (see AWSMobileClient in this
 * folder).
 */
public class FederatedSignInOptions {
    private final String cognitoIdentityId;

    FederatedSignInOptions(String cognitoIdentityId) {
        this.cognitoIdentityId = cognitoIdentityId;
    }

    public String getCognitoIdentityId() {
        return cognitoIdentityId;
    }

    public static class Builder {
        private String cognitoIdentityId;

        public Builder cognitoIdentityId(String cognitoIdentityId) {
            this.cognitoIdentityId = cognitoIdentityId;
            return this;
        }

        public FederatedSignInOptions build() {
            return new FederatedSignInOptions(cognitoIdentityId);
        }
    }
}
