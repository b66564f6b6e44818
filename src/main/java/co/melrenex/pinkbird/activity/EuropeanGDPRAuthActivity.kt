/*
 * Shows a full-screen consent screen with three actions. Tapping the policy text opens the privacy
 * policy. Accepting stores a granted flag in preferences and starts SplashActivity. Closing just
 * finishes. The screen's appearance and each button tap are logged to analytics.
 */
package co.melrenex.pinkbird.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.WindowManager
import analytics.AnalyticsLogger
import co.melrenex.pinkbird.R
import android.widget.ImageView
import android.widget.TextView
import app.navigation.Navigator
import app.util.AppPrefs

class EuropeanGDPRAuthActivity : BaseActivity()  {
    override fun getLayoutId(): Int = R.layout.activity_european_gdpr_auth

    /**
     * Each access calls findViewById again, so the views are looked up anew every time rather than
     * cached.
     */
    private val tvPrivacyAgreement: TextView get() = findViewById(R.id.tvPrivacyAgreement)
    private val tvAcceptBtn: TextView get() = findViewById(R.id.tvAcceptBtn)
    private val ivCancel: ImageView get() = findViewById(R.id.ivCancel)

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AnalyticsLogger.logEventSimple(this, "Page_LaunchPrivacy_Show")

        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        toolbar.visibility = View.GONE

        tvPrivacyAgreement.text = Html.fromHtml("By tapping I Accept,<br/> you agree to the <font color='#40CBD4'>Privacy Policy</font>")
        tvPrivacyAgreement.setOnClickListener {
            Navigator.openPrivacyPolicy(this)
        }

        tvAcceptBtn.setOnClickListener {
            AnalyticsLogger.logEventSimple(this, "Page_LaunchPrivacy_Click_Agree")

            // The flag is stored before SplashActivity is started. finish() then takes this screen
            // off the back stack, so Back from the splash does not return here.
            AppPrefs.putBoolean("key_has_grant_european_gdpr_auth", true)
            startActivity(Intent(this@EuropeanGDPRAuthActivity, SplashActivity::class.java))
            finish()
        }
        ivCancel.setOnClickListener {
            AnalyticsLogger.logEventSimple(this, "Page_LaunchPrivacy_Click_Close")

            finish()
        }

    }
}
