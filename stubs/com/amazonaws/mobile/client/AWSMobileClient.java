/*
 * Keeps accounts, verification codes and the one signed-in identity in one shared instance whose
 * public account methods are synchronized, and each of those methods calls its callback before
 * returning.
 */
package com.amazonaws.mobile.client;

import android.content.Context;
import android.util.Log;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobile.client.results.ForgotPasswordResult;
import com.amazonaws.mobile.client.results.ForgotPasswordState;
import com.amazonaws.mobile.client.results.SignInResult;
import com.amazonaws.mobile.client.results.SignInState;
import com.amazonaws.mobile.client.results.SignUpResult;
import com.amazonaws.mobile.client.results.Token;
import com.amazonaws.mobile.client.results.Tokens;
import com.amazonaws.mobile.client.results.UserCodeDeliveryDetails;
import com.amazonaws.services.cognitoidentityprovider.model.CodeMismatchException;
import com.amazonaws.services.cognitoidentityprovider.model.NotAuthorizedException;
import com.amazonaws.services.cognitoidentityprovider.model.UserNotConfirmedException;
import com.amazonaws.services.cognitoidentityprovider.model.UserNotFoundException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the AWS Mobile Client (aws-android-sdk-mobile-client) calls the app makes: the
 * Cognito user pool and identity pool cannot be had, so this keeps its users in memory. Sign-up
 * leaves a user unconfirmed until the e-mailed code is given back; the code is written to the log
 * (tag "AWSMobileClient") in place of the e-mail. Callbacks run on the caller's thread. As a
 * credentials provider it hands out local credentials, which the local object store accepts.
 */
public class AWSMobileClient implements AWSCredentialsProvider {
    private static final String TAG = "AWSMobileClient";
    private static final AWSMobileClient instance = new AWSMobileClient();

    private static class User {
        String password;
        boolean confirmed;
        String code;
    }

    /**
     * Accounts and sign-in last only as long as this process, whereas the library keeps its
     * session on the device across restarts.
     */
    private final Map<String, User> users = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private String signedInUser;
    private String idToken;
    private String resettingUser;

    public static AWSMobileClient getInstance() {
        return instance;
    }

    /**
     * The context is ignored and no configuration is read, whereas the library loads its settings
     * from the app's configuration file.
     */
    public synchronized void initialize(Context context, Callback<UserStateDetails> callback) {
        callback.onResult(currentState());
    }

    public synchronized boolean isSignedIn() {
        return signedInUser != null;
    }

    public synchronized void signUp(String username, String password, Map<String, String> userAttributes,
                                    Map<String, String> validationData, Callback<SignUpResult> callback) {
        if (users.containsKey(username)) {
            callback.onError(new AmazonServiceException("User already exists"));
            return;
        }
        User user = new User();
        user.password = password;
        users.put(username, user);
        callback.onResult(new SignUpResult(false, sendCode(username, user)));
    }

    public synchronized void confirmSignUp(String username, String code, Callback<SignUpResult> callback) {
        User user = users.get(username);
        if (user == null) {
            callback.onError(new UserNotFoundException("User does not exist."));
        } else if (!user.confirmed && !code.equals(user.code)) {
            callback.onError(new CodeMismatchException("Invalid verification code provided, please try again."));
        } else {
            user.confirmed = true;
            user.code = null;
            callback.onResult(new SignUpResult(true, null));
        }
    }

    public synchronized void resendSignUp(String username, Callback<SignUpResult> callback) {
        User user = users.get(username);
        if (user == null) {
            callback.onError(new UserNotFoundException("User does not exist."));
        } else {
            callback.onResult(new SignUpResult(user.confirmed, sendCode(username, user)));
        }
    }

    public synchronized void signIn(String username, String password, Map<String, String> validationData,
                                    Callback<SignInResult> callback) {
        User user = users.get(username);
        if (user == null) {
            callback.onError(new UserNotFoundException("User does not exist."));
        } else if (!user.password.equals(password)) {
            callback.onError(new NotAuthorizedException("Incorrect username or password."));
        } else if (!user.confirmed) {
            callback.onError(new UserNotConfirmedException("User is not confirmed."));
        } else {
            setSignedIn(username);
            callback.onResult(new SignInResult(SignInState.DONE, null));
        }
    }

    /**
     * Sign-in here never asks for a second factor, so there is no challenge to answer.
     */
    public synchronized void confirmSignIn(String signInChallengeResponse, Callback<SignInResult> callback) {
        callback.onError(new AmazonServiceException("No sign-in challenge is waiting for an answer."));
    }

    public synchronized void forgotPassword(String username, Callback<ForgotPasswordResult> callback) {
        User user = users.get(username);
        if (user == null) {
            callback.onError(new UserNotFoundException("User does not exist."));
            return;
        }
        resettingUser = username;
        sendCode(username, user);
        callback.onResult(new ForgotPasswordResult(ForgotPasswordState.CONFIRMATION_CODE));
    }

    public synchronized void confirmForgotPassword(String password, String forgotPasswordChallengeResponse,
                                                   Callback<ForgotPasswordResult> callback) {
        User user = resettingUser == null ? null : users.get(resettingUser);
        if (user == null) {
            callback.onError(new UserNotFoundException("User does not exist."));
        } else if (!forgotPasswordChallengeResponse.equals(user.code)) {
            callback.onError(new CodeMismatchException("Invalid verification code provided, please try again."));
        } else {
            user.password = password;
            user.confirmed = true;
            user.code = null;
            resettingUser = null;
            callback.onResult(new ForgotPasswordResult(ForgotPasswordState.DONE));
        }
    }

    /**
     * Signs in to the identity pool with a token the app's server issued for the given identity.
     */
    public synchronized void federatedSignIn(String providerName, String token, FederatedSignInOptions options,
                                             Callback<UserStateDetails> callback) {
        // Any non-empty token is accepted and the provider name is ignored, whereas the library
        // sends both to the identity pool, which checks the token.
        if (token == null || token.isEmpty()) {
            callback.onError(new NotAuthorizedException("Invalid login token."));
            return;
        }
        setSignedIn(options.getCognitoIdentityId());
        callback.onResult(currentState());
    }

    public synchronized Tokens getTokens() throws Exception {
        if (signedInUser == null) {
            throw new Exception("getTokens does not support retrieving tokens while signed-out");
        }
        // The id token is a random UUID, not the signed JWT the library returns.
        return new Tokens(new Token(idToken));
    }

    public synchronized void signOut() {
        signedInUser = null;
        idToken = null;
    }

    @Override
    public AWSCredentials getCredentials() {
        // Fixed credentials, whereas the library hands out temporary credentials from the identity
        // pool and refresh fetches new ones.
        return new BasicAWSCredentials("local", "local");
    }

    @Override
    public void refresh() {
    }

    private void setSignedIn(String user) {
        signedInUser = user;
        idToken = UUID.randomUUID().toString();
    }

    private UserStateDetails currentState() {
        Map<String, String> details = new HashMap<>();
        if (signedInUser == null) {
            return new UserStateDetails(UserState.SIGNED_OUT, details);
        }
        details.put("identityId", signedInUser);
        return new UserStateDetails(UserState.SIGNED_IN, details);
    }

    private UserCodeDeliveryDetails sendCode(String username, User user) {
        user.code = String.format("%06d", random.nextInt(1000000));
        Log.i(TAG, "verification code for " + username + ": " + user.code);
        return new UserCodeDeliveryDetails(username, "EMAIL");
    }
}
