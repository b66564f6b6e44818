/*
 * Settings screen with two entries, each of which logs an analytics event and then opens its own
 * screen: the language row opens ChangeLanguageActivity and the units row opens
 * UnitsSettingActivity.
 */
package co.melrenex.pinkbird.activity

import analytics.AnalyticsLogger
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import co.melrenex.pinkbird.R

class AppSettingsActivity : BaseActivity()
{
    override fun getDefaultTitle(): CharSequence
        = getString(R.string.text_setting)

    override fun getLayoutId(): Int
    {
        return R.layout.activity_app_settings
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tvChangeLanguage)
            .setOnClickListener {
                // The event is logged before startActivity, so it is recorded even if the screen
                // fails to start.
                AnalyticsLogger.logEventSimple(this, "Page_Settings_Click_Language")
                startActivity(Intent(this, ChangeLanguageActivity::class.java))
            }
        findViewById<TextView>(R.id.tvUnits).setOnClickListener {
            AnalyticsLogger.logEventSimple(this, "Page_Settings_Click_Units")
            startActivity(Intent(this, UnitsSettingActivity::class.java))
        }
    }
}
