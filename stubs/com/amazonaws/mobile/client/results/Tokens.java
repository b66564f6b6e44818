package com.amazonaws.mobile.client.results;

/**
 * Stand-in for the AWS Mobile Client's token set (see AWSMobileClient); only the id token is read.
 */
public class Tokens {
    private final Token idToken;

    public Tokens(Token idToken) {
        this.idToken = idToken;
    }

    public Token getIdToken() {
        return idToken;
    }
}
