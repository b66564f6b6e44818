/*
 * Fetches the Firebase Messaging push token and stores it both on the current profile and in
 * AppPrefs. fetchToken starts the asynchronous request, and its completion listener passes the
 * result to onTokenComplete, which calls saveToken and then AppPrefs.setPushToken. syncToken can
 * be called later to copy the token kept in AppPrefs onto the current profile when the two differ.
 */
package app.util;

import android.text.TextUtils;
import android.util.Log;

import co.melrenex.pinkbird.local.model.UserProfile;
import co.melrenex.pinkbird.room.ProfileRepository;
import co.melrenex.pinkbird.room.ProfileRepositoryKt;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

public class PushTokenManager {
     /**
      * A failed task makes getResult throw, which is logged and stores nothing; a null result
      * becomes "", which saveToken skips but which is still written to AppPrefs.
      */
     private static void onTokenComplete(Task<String> task) {
        try {
            String token;
            if (task.getResult() == null) {
                token = "";
            } else {
                token = task.getResult();
            }
            saveToken(token);
            AppPrefs.setPushToken(token);
        } catch (Exception ex) {
            Log.e("pinkBird::", "onComplete: ", ex);
        }
    }

    /**
     * Needs both a current profile and a stored token, and skips the write when the profile
     * already holds the same token.
     */
    public static void syncToken() {
        String token = AppPrefs.getPushToken();
        ProfileRepository profileRepository = ProfileRepository.INSTANCE;
        UserProfile currProfile = profileRepository.get();
        if (currProfile!=null && !TextUtils.isEmpty(token)) {
            if (TextUtils.equals(currProfile.getToken(), token)) {
                Log.d("pinkBird::", "updateToken: already updated!");
            } else {
                ProfileRepositoryKt.updateToken(profileRepository, token);
            }
        }
    }

    /**
     * Empty or null tokens are ignored; otherwise the profile is updated and the token is recorded
     * as uploaded.
     */
    public static void saveToken(String token) {
        if (!TextUtils.isEmpty(token)) {
            ProfileRepository profileRepository = ProfileRepository.INSTANCE;
            ProfileRepositoryKt.updateToken(profileRepository, token);
            AppPrefs.setUploadedPushToken(token);
        }
    }

    /**
     * Exceptions raised while starting the request are swallowed, so a failure leaves the stored
     * tokens unchanged.
     */
    public static void fetchToken() {
        try {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener((task) -> {
                PushTokenManager.onTokenComplete(task);
            });
        } catch (Exception e) {
        }
    }
}
