/*
 * On a Firebase token refresh, fetches the current instance ID token; a non-empty token is sent to
 * the profile repository with a "GCM#" prefix, and the bare token is saved in AppPrefs.
 */
package co.melrenex.pinkbird.service;

import android.text.TextUtils;
import android.util.Log;

import co.melrenex.pinkbird.room.ProfileRepository;
import co.melrenex.pinkbird.room.ProfileRepositoryKt;
import app.util.AppPrefs;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // A null or empty token is dropped, so neither the repository nor the saved preference
        // changes.
        if (!TextUtils.isEmpty(refreshedToken)) {
            sendRegistrationToServer(refreshedToken);
        }
    }

    private void sendRegistrationToServer(String token) {
        String token1 = "GCM#" + token;
        ProfileRepositoryKt.updateToken(ProfileRepository.INSTANCE, token1);
        Log.d("pinkBird::", "token updated");
        AppPrefs.setPushToken(token);
    }
}
