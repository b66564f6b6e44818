/*
 * PatternView turns a drag across a 3x3 dot grid into dot indexes joined by "-", and each finished
 * drawing goes to onPatternDrawn. The verified flag splits that handler. Before it is set, a
 * drawing is compared through hashOf with the stored hash. After it is set, a new pattern must be
 * drawn twice alike, and only then is its hash written to AppPrefs. MODE_SET starts verified and
 * MODE_CHANGE becomes verified on a correct drawing, while unlock and disable modes finish on one.
 */
package co.melrenex.pinkbird.activity

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.hardware.fingerprint.FingerprintManager
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.util.AppHelper
import app.util.AppPrefs
import co.melrenex.pinkbird.R

/**
 * Pattern lock (extra "action_mode"): MODE_UNLOCK checks the stored pattern, or a fingerprint when
 * Touch ID is on, before the app can be used; MODE_SET draws a new pattern twice and stores it;
 * MODE_CHANGE checks the current one first; MODE_DISABLE checks it and then removes the lock.
 */
class PatternLockActivity : BaseActivity() {

    private var mode = MODE_UNLOCK
    private var verified = false
    private var firstPattern: String? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_pattern_lock
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Mode and showBackButton are set before super.onCreate, so the unlock screen is built
        // without a back button.
        mode = intent.getIntExtra("action_mode", MODE_UNLOCK)
        showBackButton = mode != MODE_UNLOCK
        super.onCreate(savedInstanceState)
        toolbarTitleTv.setText(R.string.privacy_title)
        verified = mode == MODE_SET
        // Each lifted drag that touched a dot lands in onPatternDrawn.
        findViewById<FrameLayout>(R.id.pvPatternView).addView(PatternView(this) { onPatternDrawn(it) })
        showHint(if (verified) R.string.pattern_draw_new else if (mode == MODE_UNLOCK) R.string.pattern_draw_unlock else R.string.pattern_draw_current)
        // A fingerprint match closes the screen just as a correct pattern does, and drawing stays
        // available meanwhile.
        if (mode == MODE_UNLOCK && AppPrefs.isTouchIdEnabled()) {
            AppHelper.authenticateFingerprint(object : FingerprintManager.AuthenticationCallback() {
                override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult?) {
                    finish()
                }
            })
        }
    }

    private fun showHint(resId: Int) {
        findViewById<TextView>(R.id.tvPatternHint).setText(resId)
    }

    /**
     * The pattern is the drawn dot indexes joined by "-"; only its hash is kept.
     */
    private fun onPatternDrawn(pattern: String) {
        if (!verified) {
            // Only hashes are compared, so the stored value must also come from hashOf.
            if (!TextUtils.equals(hashOf(pattern), AppPrefs.getPrivacyHashCode())) {
                showHint(R.string.pattern_wrong)
                return
            }
            when (mode) {
                MODE_CHANGE -> {
                    verified = true
                    showHint(R.string.pattern_draw_new)
                }
                MODE_DISABLE -> {
                    // An empty hash is what PrivacyActivity reads as no lock, and fingerprint
                    // unlock is switched off with it.
                    AppPrefs.setPrivacyHashCode("")
                    AppPrefs.setPrivacyUseTouchId(false)
                    setResult(RESULT_OK)
                    finish()
                }
                else -> finish()
            }
            return
        }
        // Only new patterns have a length rule: "0-1-2" splits into 3 dots and is rejected, while
        // "0-1-2-5" has 4 and passes.
        if (pattern.split("-").size < 4) {
            showHint(R.string.pattern_too_short)
            return
        }
        val first = firstPattern
        if (first == null) {
            firstPattern = pattern
            showHint(R.string.pattern_draw_again)
        } else if (first == pattern) {
            AppPrefs.setPrivacyHashCode(hashOf(pattern))
            setResult(RESULT_OK)
            finish()
        } else {
            // A mismatch drops the first drawing, so the user starts the pair over.
            firstPattern = null
            showHint(R.string.pattern_mismatch)
        }
    }

    /**
     * While locking the app, back leaves the app instead of passing the lock.
     */
    override fun onBackPressed() {
        if (mode == MODE_UNLOCK) {
            // The task goes to the background with this screen still on top, so the lock is still
            // there when the app comes back.
            moveTaskToBack(true)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Nine dots in a 3x3 grid; a drag joins the dots it passes, and lifting the finger reports them.
     */
    @SuppressLint("ViewConstructor")
    private class PatternView(context: Context, private val onPattern: (String) -> Unit) : View(context) {
        private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFFBDBDBD.toInt() }
        private val selectedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFFE91E63.toInt() }
        private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = 0xFFE91E63.toInt()
            strokeWidth = 6 * resources.displayMetrics.density
        }
        /**
         * Holds indexes 0 to 8 in the order they were touched, each at most once.
         */
        private val selected = ArrayList<Int>()

        private fun cell(): Float {
            // A third of the shorter side, which keeps the grid square; a 900 by 1200 view gives
            // cells of 300.
            return minOf(width, height) / 3f
        }

        private fun centerX(i: Int): Float {
            // The grid is centred in the view. In that 900 by 1200 view, dot 4 sits at x 450 and
            // at y (1200 - 900) / 2 + 300 * 1.5 = 600.
            return (width - cell() * 3) / 2 + cell() * (i % 3 + 0.5f)
        }

        private fun centerY(i: Int): Float {
            return (height - cell() * 3) / 2 + cell() * (i / 3 + 0.5f)
        }

        override fun onDraw(canvas: Canvas) {
            for (i in 1 until selected.size) {
                canvas.drawLine(centerX(selected[i - 1]), centerY(selected[i - 1]), centerX(selected[i]), centerY(selected[i]), linePaint)
            }
            for (i in 0 until 9) {
                canvas.drawCircle(centerX(i), centerY(i), cell() / 8, if (selected.contains(i)) selectedPaint else dotPaint)
            }
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouchEvent(event: MotionEvent): Boolean {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    selected.clear()
                    addDotAt(event.x, event.y)
                }
                MotionEvent.ACTION_MOVE -> addDotAt(event.x, event.y)
                MotionEvent.ACTION_UP -> {
                    if (selected.isNotEmpty()) {
                        onPattern(selected.joinToString("-"))
                    }
                    selected.clear()
                }
            }
            // Returning true keeps the move and up events of the gesture coming to this view.
            invalidate()
            return true
        }

        private fun addDotAt(x: Float, y: Float) {
            for (i in 0 until 9) {
                val dx = x - centerX(i)
                val dy = y - centerY(i)
                // A touch counts within cell / 3 of a centre, which is wider than the drawn dot of
                // cell / 8. With cells of 300 that is 100 pixels, and since centres are 300 apart,
                // one event joins at most one dot.
                if (!selected.contains(i) && dx * dx + dy * dy <= (cell() / 3) * (cell() / 3)) {
                    selected.add(i)
                }
            }
        }
    }

    companion object {
        const val MODE_UNLOCK = 536870913
        const val MODE_SET = 536870914
        const val MODE_CHANGE = 536870915
        const val MODE_DISABLE = 536870916

        /**
         * The decimal form of String.hashCode, so one pattern always gives the same stored value.
         */
        fun hashOf(pattern: String): String {
            return pattern.hashCode().toString()
        }
    }
}
