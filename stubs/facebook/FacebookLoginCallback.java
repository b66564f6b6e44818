package facebook;

/**
 * Stand-in for the app's Facebook login callback, part of its Facebook Login wrapper (the Facebook
 * sign-in service is not rebuilt; see FacebookLoginHelper).
 */
public interface FacebookLoginCallback {
    void onError(String error);

    void onSuccess(String accountId, String userId, String name, String iconUrl);
}
