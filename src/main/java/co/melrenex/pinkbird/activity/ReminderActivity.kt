/*
 * Hosts RemindersFragment in the container view and, on each onCreate, shows an ad when
 * AdmobModule returns one.
 */
package co.melrenex.pinkbird.activity

import android.os.Bundle
import co.melrenex.pinkbird.ad.AdmobModule
import co.melrenex.pinkbird.fragment.RemindersFragment
import com.google.android.material.R
import app.analytics.admobAdOrNull

class ReminderActivity : BaseActivity() {

    override fun getLayoutId(): Int
        = co.melrenex.pinkbird.R.layout.reminder_activity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager restores the existing fragment, so adding it only
        // when there is no saved state avoids a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.container, RemindersFragment())
                    .commitAllowingStateLoss()
        }
        val ad = AdmobModule.admobAdOrNull
        if (ad != null) {
            ad.show()
        }
    }

    override fun getDefaultTitle(): CharSequence {
        return getString(co.melrenex.pinkbird.R.string.tab_text_reminder)
    }

}
