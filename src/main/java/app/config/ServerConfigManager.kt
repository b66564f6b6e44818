package app.config

import android.content.Context
import app.api.ApiClient
import co.melrenex.pinkbird.application.App
import co.melrenex.pinkbird.bean.ServerConfBean
import co.melrenex.pinkbird.net.response.ApiCallback

/**
 * Fetches the server's configuration and decides whether its notice is new to this device.
 */
object ServerConfigManager {

    fun fetchServerConf(callback: ApiCallback<ServerConfBean>) {
        ApiClient.getInstance().fetchServerConfig(callback)
    }

    /**
     * True once for each notice time later than the last one shown; 0 means no notice.
     */
    fun shouldShowAlert(now: Long): Boolean {
        val prefs = App.context.getSharedPreferences("server_config", Context.MODE_PRIVATE)
        // A time equal to the stored one counts as already shown. With nothing stored, the default
        // 0 lets any positive time through.
        if (now <= prefs.getLong("last_alert_time", 0L)) {
            return false
        }
        // apply writes to disk later, but the in-memory value changes at once, so a second call
        // with the same time returns false.
        prefs.edit().putLong("last_alert_time", now).apply()
        return true
    }
}
