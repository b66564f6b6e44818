/*
 * Guide screen for the calendar's view-cycle hint. On creation it shows a pulsing click dot and
 * posts 5 to DataStore's calendar event. Tapping either shadow only finishes; tapping the window
 * or the view-cycle text also hides the dot and posts true to the close-view-cycle event. onResume
 * records in preferences that the guide was shown, and the base context is wrapped through
 * FeatureFlags.
 */
package co.melrenex.pinkbird.activity

import android.animation.AnimatorSet
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import app.period.sync.DataStore
import app.util.AppPrefs
import app.util.FeatureFlags
import app.util.UiHelper
import co.melrenex.pinkbird.R
import me.grantland.widget.AutofitTextView

class CalendarViewCycleActivity : AppCompatActivity()
{
    /**
     * Holds the running pulse so it can be cancelled when the dot is hidden or before a new pulse
     * starts.
     */
    private var hintAnimator: AnimatorSet? = null

    private fun hideClickDot()
    {
        // The animation is cancelled only when the dot is still visible, so a second call does
        // nothing.
        if (findViewById<ImageView>(R.id.ivClickDot).visibility == View.VISIBLE)
        {
            findViewById<ImageView>(R.id.ivClickDot).visibility = View.GONE
            hintAnimator?.cancel()
        }
    }

    private fun closeViewCycle()
    {
        hideClickDot()
        finish()
        DataStore.getCloseViewCycleEvent().value = true
    }

    fun showClickDot()
    {
        findViewById<ImageView>(R.id.ivClickDot).visibility = View.VISIBLE
        // Cancelling first keeps a repeated call from leaving an earlier pulse running alongside
        // the new one.
        hintAnimator?.cancel()
        hintAnimator = UiHelper.createPulseAnimation(findViewById<ImageView>(R.id.ivClickDot))
        hintAnimator?.start()
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_calendar_view_cycle)
        findViewById<View>(R.id.vShadow1).setOnClickListener {
            finish()
        }
        findViewById<View>(R.id.vShadow2).setOnClickListener {
            finish()
        }
        findViewById<View>(R.id.vWindow).setOnClickListener {
            closeViewCycle()
        }
        findViewById<AutofitTextView>(R.id.tvViewCycle).setOnClickListener {
            closeViewCycle()
        }
        showClickDot()
        DataStore.getCalendarEvent().value = 5
    }

    override fun onResume()
    {
        super.onResume()
        AppPrefs.putBoolean("key_has_show_view_cycle_guide", true)
    }

    override fun attachBaseContext(base: Context)
    {
        super.attachBaseContext(FeatureFlags.wrapContext(base))
    }
}
