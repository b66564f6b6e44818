/*
 * Hands out a per-install user id, looked up in memory first, then in the default preferences, and
 * generated and stored there on first use.
 */
package app.userid

import android.content.Context
import app.prefs.getDefaultPreferences
import java.util.UUID

class UserIdStore(private val context: Context) {

    private var cachedUserId: String? = null

    fun getUserId(): String {
        val cached = cachedUserId
        // Only a non-empty cached value skips the preferences lookup.
        if (cached != null && cached.isNotEmpty()) {
            return cached
        }
        val prefs = context.getDefaultPreferences()
        val existingId = prefs.getString("app_custom_user_id", null)
        if (existingId != null) {
            cachedUserId = existingId
            return existingId
        }
        val newId = generateUserId()
        cachedUserId = newId
        return newId
    }

    private fun generateUserId(): String {
        val timeSeed = System.currentTimeMillis().toString()
        // Keeps the last 8 digits of the millisecond time, e.g. "123456789012" gives "56789012";
        // coerceAtLeast keeps shorter strings whole.
        val partTime = timeSeed.substring(
            (timeSeed.length - 8).coerceAtLeast(0),
            timeSeed.length
        )
        val randomId = UUID.randomUUID().toString()
        // The id is the 32 hex characters of the UUID without dashes, followed by the time digits.
        val userId = randomId.replace("-", "") + partTime
        // apply writes the id asynchronously, but the caller already has it through cachedUserId.
        context.getDefaultPreferences().edit().apply {
            putString("app_custom_user_id", userId)
            apply()
        }
        return userId
    }
}
