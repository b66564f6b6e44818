/*
 * Sets up Firebase Remote Config. It makes sure a default FirebaseApp exists, limits fetches to
 * one per 3600 seconds, loads defaults from R.xml.remote_config, and starts a fetch-and-activate
 * whose completion goes to onConfigFetched, which has an empty body.
 */
package app.util

import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.application.App
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

object FirebaseConfigurer {

    fun initRemoteConfig() {
        var app: FirebaseApp? = null
        // getInstance throws when the default app is not yet initialized, which leaves app null so
        // the next step initializes it.
        try {
            app = FirebaseApp.getInstance()
        } catch (e: Exception) {
            DebugLog.logError(this, e.message ?: "")
        }

        if (app == null) {
            FirebaseApp.initializeApp(App.context)
        }

        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        firebaseRemoteConfig.setConfigSettingsAsync(
            FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build()
        )

        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config)
        // The settings and defaults calls return Tasks that are not awaited before this fetch
        // starts.
        firebaseRemoteConfig.fetchAndActivate()
            .addOnCompleteListener { task ->
                onConfigFetched(firebaseRemoteConfig, task)
            }
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onConfigFetched(
        firebaseRemoteConfig: FirebaseRemoteConfig,
        task: Task<*>
    ): Unit {
    }
}
