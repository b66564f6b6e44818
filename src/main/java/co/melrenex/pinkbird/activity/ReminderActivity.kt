package co.melrenex.pinkbird.activity

import android.os.Bundle
import co.melrenex.pinkbird.ad.AdmobModule
import co.melrenex.pinkbird.fragment.RemindersFragment
import com.google.android.material.R
import m1.AdLoader

class ReminderActivity : BaseActivity() {

    override fun getLayoutId(): Int
        = 2131558670

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Adds the fragment only on first creation; after recreation the fragment manager restores
        // it, so adding again would stack a duplicate.
        if (savedInstanceState == null) {
            supportFragmentManager
                    .beginTransaction()
                    .p(R.id.container, RemindersFragment())
                    .j()
        }
        // A null result means no interstitial is ready, and nothing is shown.
        val ad = AdLoader.loadInterstitial(AdmobModule)
        if (ad != null) {
            ad.show()
        }
    }

    override fun getToolbarTitle(): CharSequence {
        return getString(co.melrenex.pinkbird.R.string.tab_text_reminder)
    }

}
