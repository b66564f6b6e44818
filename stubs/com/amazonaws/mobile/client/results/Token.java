package com.amazonaws.mobile.client.results;

/**
 * Stand-in for the AWS Mobile Client's token (see AWSMobileClient).
 */
public class Token {
    private final String tokenString;

    public Token(String tokenString) {
        this.tokenString = tokenString;
    }

    public String getTokenString() {
        return tokenString;
    }
}
