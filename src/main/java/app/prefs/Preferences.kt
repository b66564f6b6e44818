/*
 * Builds preferences from applicationContext, so any Context yields the same private "app_default"
 * file.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences

fun Context.getDefaultPreferences(): SharedPreferences {
    return applicationContext.getSharedPreferences("app_default", Context.MODE_PRIVATE)
}
