/*
 * Connects the app's own login to AWS Cognito: a user-pool sign-in, then server calls that return
 * a Cognito identity ID and token, then a developer-authenticated federated sign-in. The public
 * entry points checkLinkAndSignIn and checkAndLinkAccount ask the server whether the account is
 * linked. From there they go either through signIn, which uses the returned ID token in
 * activateAccount or linkAccount, or straight to those two methods. Both save the server's
 * identity through saveLoginIdentity and finish in federatedLink, which reports onSignedIn or
 * onLinked. Failed sign-ins are routed by handleSignInError to signUp or to SendCodeActivity.
 * migrateAccount and signInWithAws run a separate background upgrade with no UI callback, and the
 * singleton's email and phone fields supply the extra credential sent with link requests.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import app.api.ApiClient;
import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.activity.SendCodeActivity;
import co.melrenex.pinkbird.application.App;
import co.melrenex.pinkbird.net.response.ActivateResponse;
import co.melrenex.pinkbird.net.response.ApiCallback;
import co.melrenex.pinkbird.net.response.ILoginIdentity;
import co.melrenex.pinkbird.net.response.LinkCheckResponse;
import co.melrenex.pinkbird.net.response.LinkResponse;
import co.melrenex.pinkbird.net.response.UpgradeResponse;
import co.melrenex.pinkbird.sync.ChangeSyncManager;

import com.amazonaws.AmazonClientException;
import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.client.Callback;
import com.amazonaws.mobile.client.FederatedSignInOptions;
import com.amazonaws.mobile.client.IdentityProvider;
import com.amazonaws.mobile.client.UserStateDetails;
import com.amazonaws.mobile.client.results.SignInResult;
import com.amazonaws.mobile.client.results.SignUpResult;
import com.amazonaws.services.cognitoidentityprovider.model.InvalidParameterException;
import com.amazonaws.services.cognitoidentityprovider.model.NotAuthorizedException;
import com.amazonaws.services.cognitoidentityprovider.model.UserNotConfirmedException;
import com.amazonaws.services.cognitoidentityprovider.model.UserNotFoundException;
import com.synerix.android.purchase.PurchaseAgent;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("ALL")
public class AccountBindManager {
    /**
     * Sent as the extra credential argument of linkAccount and loginAndBind through
     * getTokenByType; it stays empty until setAccountEmail or setPhone is called, and then an
     * empty string is sent.
     */
    private String accountEmail = "";
    private String phone = "";

    /**
     * Only getInstance calls this. Initialization of AWSMobileClient starts here and completes
     * asynchronously, and nothing in this class waits for its result.
     */
    private AccountBindManager(Context context) {
        initializeClient(context);
    }

    /**
     * Upgrades a session stored under the older token scheme. It returns early when no access
     * token is stored or the migrated flag is already set. Otherwise it asks the server through
     * checkUpgrade and, on success, saves the returned identity and signs in to AWS in the
     * background without any BindCallback.
     */
    public static void migrateAccount() {
        Log.d(TAG, "Migrate::getLoginType=${PbPrefs.getLoginType()}, getAccessToken=${PbPrefs.getAccessToken()}");
        if (TextUtils.isEmpty(AppPrefs.getAccessToken())) {
            Log.d(TAG, "Migrate::Get access token is empty, need not upgrade account.");
            return;
        }

        if (AppPrefs.isMigrated()) {
            Log.d(TAG, "Migrate::Migrated already.");
            return;
        }
        ApiClient.getInstance().checkUpgrade(new ApiCallback<UpgradeResponse>() {

            @Override
            public void onSuccess(UpgradeResponse response) {
                // Passes the stored login type and input text, so saveLoginIdentity writes back
                // the same values; the migrated flag is set there only when the response carries a
                // non-empty AWS token.
                saveLoginIdentity(response, AppPrefs.getLoginType(), AppPrefs.getLoginInputText());
                signInWithAws(response);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // These two server codes set the migrated flag so later calls return early. Other
                // error codes and network failures leave it unset, so checkUpgrade runs again on
                // the next call.
                if (errorCode == 2021 || errorCode == 2010) {
                    AppPrefs.setMigrated();
                }
            }

            @Override
            public void onFailure() {

            }
        });
    }

    /**
     * onRequestStart and onComplete bracket each network step, and brackets can nest. For example,
     * linkAccount opens one, and on server code 2016 activateAccount opens a second before any
     * onComplete. onSignedIn and onLinked report which federated outcome was reached.
     */
    public interface BindCallback {
        void onRequestStart();

        void onComplete();

        void onSignedIn(String email, int loginType);

        void onLinked(String email, int loginType);
    }

    /**
     * Signs in to the Cognito user pool with the email as username, then hops to the UI thread
     * through the activity. On DONE it passes the ID token and the device's Android ID to
     * activateAccount when isOldUser is true, or to linkAccount otherwise. SMS_MFA opens the code
     * screen, and any other state only ends the request.
     */
    final void signIn(Activity activity, int loginType, String email, String password, BindCallback bindCallback, boolean isOldUser) {
        bindCallback.onRequestStart();
        AWSMobileClient.getInstance().signIn(
                email,
                password,
                null,
                new Callback<SignInResult>() {
            public void onResult(final SignInResult signInResult) {
                logSignInResult(signInResult);
                // Read on the AWS callback thread before the UI hop; when tokens are unavailable
                // getIdToken yields "" and that value is forwarded to the server as is.
                String token = getIdToken();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Closes this step's bracket first; the activate or link call below opens
                        // its own with onRequestStart.
                        bindCallback.onComplete();
                        switch (signInResult.getSignInState() ) {
                            case DONE: {
                                if (isOldUser) {
                                    activateAccount(loginType, AppHelper.getAndroidId(activity), email, token, bindCallback);
                                } else {
                                    linkAccount(loginType, AppHelper.getAndroidId(activity), email, token, bindCallback);
                                }
                                break;
                            }
                            case SMS_MFA:
                                // Opens the code screen, then falls into default's break, so no
                                // further step runs for this state.
                                SendCodeActivity.startForSignIn(activity, email);
                            default:
                                break;
                        }
                    }
                });
            }

            ;

            @Override
            public void onError(Exception e) {
                Log.e(TAG, "Sign-in error", e);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This handler may start signUp, which calls onStart again before
                        // onComplete below; callers see onStart twice before the first onComplete.
                        handleSignInError(activity, loginType, email, password, bindCallback, isOldUser, e);
                        bindCallback.onComplete();
                    }
                });
            }
        });
    }

    /**
     * Chooses the next step after a failed Cognito call. Example: a new user (isOldUser false)
     * whose password is rejected gets NotAuthorizedException and a sign-up attempt instead of a
     * toast, while an old user sees the incorrect-password toast. Exceptions matching no branch
     * are dropped without any message.
     */
    final void handleSignInError(Activity activity, int loginType, String email, String password, BindCallback bindCallback, boolean isOldUser, Exception e) {
        //login fail cause of account not exist
        if (e instanceof UserNotFoundException) {
            // A missing account is created with the same credentials; signUp signs in again once
            // the sign-up is confirmed.
            signUp(activity, loginType, email, password, bindCallback, isOldUser);

        } else if (e instanceof UserNotConfirmedException) { //login fail cause of account not confirmed
            // The account exists but is unconfirmed, so the user enters the emailed confirmation
            // code on SendCodeActivity instead of finishing here.
            SendCodeActivity.startForSignUp(activity, email);

        } else if (e instanceof NotAuthorizedException) { //login fail cause of incorrect password
            if (isOldUser) {
                UiHelper.showToast(activity.getString(R.string.incorrect_email_or_password), false);
            } else {
                signUp(activity, loginType, email, password, bindCallback, isOldUser);
            }

        } else if (e instanceof InvalidParameterException) {
            // The AmazonClientException branch below must stay last, because the Cognito service
            // exceptions above are subclasses of it and would otherwise be caught there.
            UiHelper.showToast(activity.getString(R.string.invalid_parameter_error), false);
        } else if (e instanceof AmazonClientException) {
            UiHelper.showToast(Log.getStackTraceString(e), false);
        }
    }

    /**
     * Picks the extra credential sent with link and activate requests. Type 3 yields the phone
     * field, type 1 the email field, and every other type an empty string.
     */
    private String getTokenByType(int loginType) {
        if (loginType == 3) {
            return phone;
        } else if (loginType == 1) {
            return accountEmail;
        }
        return "";
    }

    /**
     * Reads the ID token of the current Cognito user-pool session. Any exception, such as when no
     * user is signed in, is printed and turned into an empty string.
     */
    static String getIdToken() {
        try {
            return AWSMobileClient.getInstance().getTokens().getIdToken().getTokenString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static final String TAG = "AccountBindManager::";
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    private static volatile AccountBindManager instance = null;
    /**
     * Gates logSignInResult and logSignUpResult; no code in this class assigns it, so those
     * methods log only if it is changed.
     */
    private static boolean debugLogging = false;

    /**
     * Lazily creates the single instance under a class lock and checks twice, so concurrent first
     * calls build it once. The context matters only on that first call, and only its application
     * context reaches the AWS client.
     */
    public static AccountBindManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AccountBindManager.class) {
                if (instance == null) {
                    instance = new AccountBindManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Asks the server to link the Cognito-authenticated account, passing the Android ID from
     * callers as time. On success it saves the identity and runs federatedLink with
     * isRegisterWorkFlow true, ending in onLinked. Server code 2016 hands the same arguments to
     * activateAccount without closing this request's bracket; other errors show the server
     * message.
     */
    final void linkAccount(final int loginType, String time, final String email, String token, final BindCallback bindCallback) {
        bindCallback.onRequestStart();
        ApiClient.getInstance().linkAccount(loginType, time, email, token, getTokenByType(loginType), new ApiCallback<LinkResponse>() {
            @Override
            public void onSuccess(LinkResponse data) {
                saveLoginIdentity(data, loginType, email);
                federatedLink(data.getUserIdentityId(), data.getAwsToken(), email, loginType, bindCallback, true);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (errorCode == 2016) {
                    activateAccount(loginType, time, email, token, bindCallback);
                } else {
                    bindCallback.onComplete();
                    UiHelper.showToast(errorMsg, false);
                }
            }

            @Override
            public void onFailure() {
                bindCallback.onComplete();
            }

            // Left empty: each outcome branch ends the request itself, and the 2016 branch leaves
            // it open for activateAccount.
            @Override
            protected void onComplete() {

            }
        });
    }

    /**
     * Runs developer-authenticated federated sign-in with the server-issued identity ID and token.
     * Results are posted to the main looper because no Activity is at hand here. The flag picks
     * onLinked for the link path or onSignedIn for the activate path, then onComplete; on error
     * only onComplete is sent.
     */
    private void federatedLink(String userIdentityId, String awsToken, final String email, final int loginType, final BindCallback bindCallback, final boolean isRegisterWorkFlow) {
        String providerName = IdentityProvider.DEVELOPER.toString();
        Log.d(TAG, "linkThirdParty: identityId=" + userIdentityId);
        AWSMobileClient.getInstance().federatedSignIn(providerName, awsToken, new FederatedSignInOptions.Builder().cognitoIdentityId(userIdentityId).build(), new Callback<UserStateDetails>() {
            @Override
            public void onResult(UserStateDetails result) {
                Log.d(TAG, "sign-in onResult: " + result.getDetails() + "; " + result.getUserState());
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (isRegisterWorkFlow) {
                            bindCallback.onLinked(email, loginType);
                        } else {
                            bindCallback.onSignedIn(email, loginType);
                        }
                        bindCallback.onComplete();
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                Log.e(TAG, "sign-in error", e);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        bindCallback.onComplete();
                    }
                });
            }
        });
    }

    /**
     * Calls the server's loginAndBind with the same arguments as linkAccount. On success it saves
     * the identity from response.getData() and finishes through federatedLink with false, so the
     * caller gets onSignedIn. Server errors show their message, network failures end silently, and
     * both close the bracket.
     */
    final void activateAccount(final int loginType, String time, final String email, String token, final BindCallback bindCallback) {
        bindCallback.onRequestStart();
        ApiClient.getInstance().loginAndBind(loginType, time, email, token, getTokenByType(loginType), new ApiCallback<ActivateResponse>() {
            public void onSuccess(ActivateResponse response) {
                saveLoginIdentity(response.getData(), loginType, email);
                federatedLink(response.getData().getUserIdentityId(), response.getData().getAwsToken(), email, loginType, bindCallback, false);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                UiHelper.showToast(errorMsg, false);
                bindCallback.onComplete();
            }

            @Override
            public void onFailure() {
                bindCallback.onComplete();
            }

            @Override
            protected void onComplete() {

            }
        });
    }

    /**
     * Debug-only and tolerant of a null result or null code-delivery details, which are logged as
     * "null".
     */
    static void logSignInResult(SignInResult signInResult) {
        if (debugLogging) {
            if (signInResult == null) {
                Log.d(TAG, "printSignInResult: null");
            } else {
                String destination = signInResult.getCodeDetails() == null ? "null" : signInResult.getCodeDetails().getDestination();
                Log.d(TAG, "printSignInResult: getSignInState=" + signInResult.getSignInState() + ";getDestination=" + destination);
            }
        }
    }

    /**
     * Same pattern as logSignInResult, but it logs the confirmation state of a sign-up.
     */
    final void logSignUpResult(SignUpResult signUpResult) {
        if (debugLogging) {
            if (signUpResult == null) {
                Log.d(TAG, "printSignUpResult: null");
            } else {
                String destination = signUpResult.getUserCodeDeliveryDetails() == null ? "null" : signUpResult.getUserCodeDeliveryDetails().getDestination();
                Log.d(TAG, "printSignUpResult: getConfirmationState=" + signUpResult.getConfirmationState() + ";getDestination=" + destination);
            }
        }
    }

    /**
     * Persists the access token, identity ID and AWS token, clears the relogin flag, and binds the
     * purchase SDK's user to the identity ID; null data changes nothing. Type 4 stores the typed
     * input text, type 0 leaves the stored text untouched, and any other type clears it. The
     * migrated flag is set only for a non-empty AWS token.
     */
    public static void saveLoginIdentity(ILoginIdentity data, int loginType, String loginInputText) {
        if (data != null) {
            AppPrefs.setUserAccessToken(data.getUserAccessToken());
            AppPrefs.setUserIdentityId(data.getUserIdentityId());
            AppPrefs.setAwsToken(data.getAwsToken());
            AppPrefs.setNeedRelogin(false);
            if (!TextUtils.isEmpty(data.getAwsToken())) {
                AppPrefs.setMigrated();
            }
            if (loginType == 0) {
                AppPrefs.setLoginType(loginType);
            } else if (loginType == 4) {
                AppPrefs.setLoginInputText(loginInputText);
                AppPrefs.setLoginType(loginType);
            } else {
                AppPrefs.setLoginInputText("");
                AppPrefs.setLoginType(loginType);
            }
            PurchaseAgent.INSTANCE.getUserIdManager().bindUserAccount(data.getUserIdentityId());
        }
    }

    /**
     * Registers a Cognito user with the email as both username and email attribute. An unconfirmed
     * result opens the code screen. A confirmed one calls signIn again with the same arguments, so
     * the flow continues into activate or link. Errors go through handleSignInError, which can
     * call signUp again for UserNotFoundException or for NotAuthorizedException when isOldUser is
     * false.
     */
    public void signUp(final Activity activity,
                        final int loginType,
                        final String email,
                        final String password,
                        final BindCallback bindCallback,
                        final boolean isOldUser) {
        Map<String, String> attributes = new HashMap<>();
        attributes.put("email", email);
        bindCallback.onRequestStart();
        AWSMobileClient.getInstance().signUp(
                email,
                password,
                attributes,
                null,
                new Callback<SignUpResult>() {
                    @Override
                    public void onResult(final SignUpResult signUpResult) {
                        logSignUpResult(signUpResult);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Ends the sign-up step before the possible signIn below, which
                                // opens its own bracket.
                                bindCallback.onComplete();
                                Log.d(TAG, "Sign-up callback state: " + signUpResult.getConfirmationState());
                                if (!signUpResult.getConfirmationState()) {
                                    signUpResult.getUserCodeDeliveryDetails();
                                    SendCodeActivity.startForSignUp(activity, email);
                                } else {
                                    signIn(activity, loginType, email, password, bindCallback, isOldUser);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(Exception e) {
                        Log.e(TAG, "Sign-up error", e);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handleSignInError(activity, loginType, email, password, bindCallback, isOldUser, e);
                                bindCallback.onComplete();
                            }
                        });
                    }
                }
        );
    }

    /**
     * Sends emailOrPhone to the server's checkLink and combines the answer with hasVerified.
     * Linked and not verified signs in as an old user, which leads to activate. Not linked and
     * verified signs in as a new user, which leads to link. The other two combinations only show a
     * toast. signIn always gets type 4 whatever loginType was, so saveLoginIdentity later stores 4
     * and keeps emailOrPhone as input text.
     */
    public void checkLinkAndSignIn(final Activity activity,
                                   final int loginType,
                                   final String emailOrPhone,
                                   final String pw,
                                   final BindCallback bindCallback, final boolean hasVerified) {
        bindCallback.onRequestStart();
        ApiClient.getInstance().checkLink(loginType, emailOrPhone, new ApiCallback<LinkCheckResponse>() {
            @Override
            public void onSuccess(LinkCheckResponse data) {
                // The server answers with a string; only the exact text "true" counts as linked,
                // and any other value, including null, takes the not-linked branch.
                if (TextUtils.equals(data.getData(), String.valueOf(true))) { //already link
                    if (hasVerified) {
                        UiHelper.showToast(activity.getString(R.string.already_linked_desc), false);
                    } else {
                        signIn(activity, 4, emailOrPhone, pw, bindCallback, true);
                    }
                } else { //not link
                    if (!hasVerified) {
                        UiHelper.showToast(activity.getString(R.string.hasnot_linked_desc), false);
                    } else {
                        signIn(activity, 4, emailOrPhone, pw, bindCallback, false);
                    }
                }
            }

            // Shows the server message but does not end the request; bindCallback.onComplete for
            // this step is sent only from the onComplete hook below.
            @Override
            public void onError(int errorCode, String errorMsg) {
                UiHelper.showToast(errorMsg, false);
            }

            @Override
            public void onFailure() {

            }

            // The single place this flow closes its bracket. The success branch's signIn opens and
            // closes its own.
            @Override
            protected void onComplete() {
                bindCallback.onComplete();
            }
        });
    }

    /**
     * Uses the same four-way decision as checkLinkAndSignIn but skips Cognito sign-in. It goes
     * straight to activateAccount or linkAccount with the caller's loginType, the Android ID as
     * time, and pw in the token argument.
     */
    public void checkAndLinkAccount(final Activity activity,
                                    final int loginType,
                                    final String emailOrPhone,
                                    final String pw,
                                    final BindCallback bindCallback, final boolean hasVerified) {
        bindCallback.onRequestStart();
        ApiClient.getInstance().checkLink(loginType, emailOrPhone, new ApiCallback<LinkCheckResponse>() {
            @Override
            public void onSuccess(LinkCheckResponse data) {
                if (TextUtils.equals(data.getData(), String.valueOf(true))) { //already link
                    if (hasVerified) {
                        UiHelper.showToast(activity.getString(R.string.already_linked_desc), false);
                    } else {
                        activateAccount(loginType, AppHelper.getAndroidId(activity), emailOrPhone, pw, bindCallback);
                    }
                } else { //not link
                    if (!hasVerified) {
                        UiHelper.showToast(activity.getString(R.string.hasnot_linked_desc), false);
                    } else {
                        linkAccount(loginType, AppHelper.getAndroidId(activity), emailOrPhone, pw, bindCallback);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                UiHelper.showToast(errorMsg, false);
            }

            @Override
            public void onFailure() {

            }

            @Override
            protected void onComplete() {
                bindCallback.onComplete();
            }
        });
    }

    /**
     * Clears local change records, the API session, user data and the stored login type and text,
     * then signs out of AWS and unbinds the purchase SDK's user. No BindCallback is involved, and
     * the migrated flag and stored tokens are not touched here.
     */
    public void logout() {
        ChangeSyncManager.clearChangeRecords();
        ApiClient.clearSession();
        AppHelper.clearUserData();
        AppPrefs.setLoginType(0);
        AppPrefs.setLoginInputText("");
        AppPrefs.setNeedRelogin(false);
        AWSMobileClient.getInstance().signOut();
        PurchaseAgent.INSTANCE.getUserIdManager().unbindUserAccount(App.instance);
    }

    /**
     * Uses the application context so the singleton does not hold the caller's activity. The
     * outcome is only logged and never reported to callers.
     */
    private void initializeClient(final Context context) {
        AWSMobileClient.getInstance().initialize(context.getApplicationContext(), new Callback<UserStateDetails>() {
            @Override
            public void onResult(final UserStateDetails userStateDetails) {
                Log.i(TAG, "onResult: " + userStateDetails.getUserState());
            }

            @Override
            public void onError(Exception e) {
                Log.e(TAG, "Initialization error.", e);
            }
        });
    }

    /**
     * Background version of federatedLink used by migrateAccount. It does nothing when data is
     * null or when either the identity ID or the AWS token is empty, and both results are only
     * logged.
     */
    public static void signInWithAws(ILoginIdentity data) {
        String identityId = data == null ? null : data.getUserIdentityId();
        String token = data == null ? null : data.getAwsToken();
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(identityId)) {
            String providerName = IdentityProvider.DEVELOPER.toString();
            Log.d(TAG, "awsFederatedSignIn: identityId=" + identityId);
            AWSMobileClient.getInstance().federatedSignIn(providerName, token, new FederatedSignInOptions.Builder().cognitoIdentityId(identityId).build(), new Callback<UserStateDetails>() {
                @Override
                public void onResult(UserStateDetails result) {
                    Log.d(TAG, "awsFederatedSignIn sign-in onResult: " + result.getDetails() + "; " + result.getUserState());
                }

                @Override
                public void onError(Exception e) {
                    Log.e(TAG, "awsFederatedSignIn sign-in error", e);
                }
            });
        }
    }

    /**
     * Email returned by getTokenByType for type 1; it must be set before linkAccount or
     * activateAccount builds its request, because the value is read at that moment.
     */
    public void setAccountEmail(String email) {
        accountEmail = email;
    }

    /**
     * Phone returned by getTokenByType for type 3; like the email, it is read when a link or
     * activate request is built.
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }
}
