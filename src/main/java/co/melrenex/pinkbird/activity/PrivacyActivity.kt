/*
 * Rebuilds every control from AppPrefs in each onResume, so returning from PatternLockActivity
 * shows the new lock state. The lock row opens the pattern screen to set or disable the lock. The
 * change row appears only when a lock exists, and the fingerprint switch writes straight to
 * AppPrefs.
 */
package co.melrenex.pinkbird.activity

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.util.AppHelper
import app.util.AppPrefs
import co.melrenex.pinkbird.R

/**
 * Privacy settings: set or turn off the pattern lock, change it, and unlock with a fingerprint.
 */
class PrivacyActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_privacy
    }

    override fun getDefaultTitle(): CharSequence {
        return getString(R.string.privacy_title)
    }

    override fun onResume() {
        super.onResume()
        bindState()
    }

    private fun bindState() {
        // A stored empty hash means no lock.
        val locked = !TextUtils.isEmpty(AppPrefs.getPrivacyHashCode())
        val lockView = findViewById<TextView>(R.id.tvPrivacyLock)
        lockView.setText(if (locked) R.string.privacy_turn_off_lock else R.string.privacy_set_lock)
        // The listener captures locked as of this bind, and bindState runs again on resume.
        lockView.setOnClickListener {
            openPatternLock(if (locked) PatternLockActivity.MODE_DISABLE else PatternLockActivity.MODE_SET)
        }
        val changeView = findViewById<TextView>(R.id.tvChangePrivacyLock)
        changeView.visibility = if (locked) View.VISIBLE else View.GONE
        changeView.setOnClickListener { openPatternLock(PatternLockActivity.MODE_CHANGE) }
        // The fingerprint switch only makes sense with a lock set and a sensor with enrolled
        // fingers.
        findViewById<LinearLayout>(R.id.llTouchLockSettings).visibility =
            if (locked && AppHelper.hasFingerprint()) View.VISIBLE else View.GONE
        val touchSwitch = findViewById<SwitchCompat>(R.id.switchUseTouchId)
        // The listener is removed before isChecked is set, so showing the stored value does not
        // write it back.
        touchSwitch.setOnCheckedChangeListener(null)
        touchSwitch.isChecked = AppPrefs.isTouchIdEnabled()
        touchSwitch.setOnCheckedChangeListener { _, isChecked -> AppPrefs.setPrivacyUseTouchId(isChecked) }
    }

    private fun openPatternLock(mode: Int) {
        val intent = Intent(this, PatternLockActivity::class.java)
        intent.putExtra("action_mode", mode)
        // No result is read; onResume refreshes the screen instead.
        startActivity(intent)
    }
}
