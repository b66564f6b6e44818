/*
 * Opens the app-private preferences file whose name comes from LocalIdManager.preferencesName.
 */
package com.synerix.android.id2

import android.content.Context
import android.content.SharedPreferences

object IdPreferences {
    /** The preferences file named by LocalIdManager.preferencesName. */
    fun get(context: Context): SharedPreferences =
        context.getSharedPreferences(LocalIdManager.preferencesName, Context.MODE_PRIVATE)
}
