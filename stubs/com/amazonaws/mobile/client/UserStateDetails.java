package com.amazonaws.mobile.client;

import java.util.Map;

/**
 * Stand-in for the AWS Mobile Client's user state details (see AWSMobileClient in this folder).
 */
public class UserStateDetails {
    private final UserState userState;
    private final Map<String, String> details;

    public UserStateDetails(UserState userState, Map<String, String> details) {
        this.userState = userState;
        this.details = details;
    }

    public UserState getUserState() {
        return userState;
    }

    public Map<String, String> getDetails() {
        return details;
    }
}
