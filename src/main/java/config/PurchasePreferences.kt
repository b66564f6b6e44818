package config

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

/**
 * The purchase SDK's own preferences file, apart from the app's.
 */
class PurchasePreferences(private val application: Application) {

    fun getPreferences(): SharedPreferences {
        // The file name is fixed, so every instance reads the same stored values.
        return application.getSharedPreferences("purchase_agent", Context.MODE_PRIVATE)
    }
}
