/*
 * Feature checks read from app-wide state. GDPR region comes from the SIM or the locale, the
 * single-SKU flag comes from Firebase Remote Config, and language wrapping goes through
 * LocaleHelper.
 */
package app.util

import android.content.Context
import android.telephony.TelephonyManager
import co.melrenex.pinkbird.application.App
import co.melrenex.pinkbird.util.LocaleHelper
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import java.util.Locale

object FeatureFlags {

    /** EU/EEA countries, the UK and Switzerland. */
    private val GDPR_COUNTRIES = setOf(
        "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT",
        "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO",
        "GB", "CH"
    )

    /** The SIM's country, or the device locale's when there is no SIM. */
    @JvmStatic
    fun isGdprRegion(): Boolean {
        // The nullable cast lets a device without a telephony service fall back to the locale.
        val telephony = App.context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        val country = telephony?.simCountryIso?.takeIf { it.isNotEmpty() } ?: Locale.getDefault().country
        // SIM ISO codes are lower-case, so "de" becomes "DE" before the lookup.
        return country.uppercase(Locale.ROOT) in GDPR_COUNTRIES
    }

    @JvmStatic
    fun isSingleSku(): Boolean {
        // Any exception while reading the flag counts as false.
        return try {
            FirebaseRemoteConfig.getInstance().getBoolean("android_single_sku")
        } catch (e: Exception) {
            false
        }
    }

    /** The context in the app's chosen language. */
    @JvmStatic
    fun wrapContext(context: Context): Context = LocaleHelper.onAttach(context)

    /**
     * Same result as wrapContext.
     */
    @JvmStatic
    fun applyLanguage(context: Context): Context = LocaleHelper.onAttach(context)
}
