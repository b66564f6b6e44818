package com.amazonaws.mobile.client;

/**
 * Stand-in for the AWS Mobile Client's identity provider names (see AWSMobileClient in this
 * folder); only the developer-authenticated provider is used.
 */
public enum IdentityProvider {
    DEVELOPER("cognito-identity.amazonaws.com");

    private final String name;

    IdentityProvider(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
