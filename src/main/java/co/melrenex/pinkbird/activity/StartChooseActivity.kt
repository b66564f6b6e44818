/*
 * First-run screen offering a new start or a restore, plus a privacy line that opens one of two
 * documents. onCreate marks the choice screen as shown, which SplashActivity checks before routing
 * here again. It also finishes this screen whenever DataStore's finish signal emits true. The
 * new-start button opens GuideActivity. The restore button opens the restore screen and clears the
 * new-install and new-function flags that a first launch sets.
 */
package co.melrenex.pinkbird.activity

import android.content.Intent
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import analytics.AnalyticsLogger
import co.melrenex.pinkbird.R
import app.util.AppPrefs
import app.util.FeatureFlags
import app.util.NewFunctionHelper
import app.period.sync.DataStore
import app.navigation.Navigator

class StartChooseActivity : BaseActivity() {

    /**
     * Set on ACTION_DOWN so that an ACTION_UP without a press that started in this view is
     * ignored.
     */
    private var privacyTouchStarted = false

    override fun getLayoutId(): Int
        = R.layout.activity_start_choose

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViews()
        AnalyticsLogger.logEventSimple(this, "Page_NewOrRestore_Show")
        AppPrefs.putBoolean("key_has_show_choose_start", true)
        DataStore.getFinishSignal().observe(this) { shouldFinish -> finishOnTrue(shouldFinish) }
    }

    private fun setupViews() {
        toolbar?.visibility = View.GONE
        findViewById<TextView>(R.id.tvGetStartedBtn).setOnClickListener { onGetStartedClick(it) }
        val tvRestoreBtn = findViewById<TextView>(R.id.tvRestoreBtn)
        tvRestoreBtn.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        tvRestoreBtn.setOnClickListener { onRestoreClick(it) }
        val tvPrivacyAgreement = findViewById<TextView>(R.id.tvPrivacyAgreement)
        tvPrivacyAgreement.setOnTouchListener { v, event -> onPrivacyTouch(v, event) }
        if (FeatureFlags.isGdprRegion()) {
            // INVISIBLE hides the line but keeps its space in the layout.
            tvPrivacyAgreement.visibility = View.INVISIBLE
        }
    }

    private fun onGetStartedClick(view: View) {
        AnalyticsLogger.logEventSimple(this, "Page_NewOrRestore_Click_New")
        startActivity(Intent(context, GuideActivity::class.java))
    }

    private fun onRestoreClick(view: View) {
        AnalyticsLogger.logEventSimple(this, "Page_NewOrRestore_Click_Restore")
        Navigator.toRestore(this)
        AppPrefs.setNewInstall(false)
        NewFunctionHelper.getInstance().shouldShow = false
    }

    private fun onPrivacyTouch(view: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                privacyTouchStarted = true
                // Returning true on the press is needed to receive the following ACTION_UP.
                return true
            }
            MotionEvent.ACTION_UP -> {
                if (!privacyTouchStarted) return false
                // 按抬起位置在控件左半或右半区分跳转目标
                val startRect = Rect()
                val tvPrivacyAgreement = findViewById<TextView>(R.id.tvPrivacyAgreement)
                tvPrivacyAgreement.getHitRect(startRect)
                // Example: a hit rect from 0 to 400 has centerX 200, so releasing at x 150 opens
                // the privacy policy and releasing at 250 opens the user agreement.
                if (event.x < startRect.centerX()) {
                    Navigator.toPrivacyPolicy(this)
                } else {
                    Navigator.toUserAgreement(this)
                }
                tvPrivacyAgreement.performClick()
                return true
            }
            else -> return false
        }
    }

    private fun finishOnTrue(shouldFinish: Boolean?) {
        // A null or false emission leaves the screen open.
        if (shouldFinish == true) {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        DataStore.getPendingState().removeObservers(this)
        super.onDestroy()
    }
}
