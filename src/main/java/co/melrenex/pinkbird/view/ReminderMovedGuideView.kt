/*
 * Overlay guide that cuts a clear hole around a target rectangle and places an arrow just below
 * it; a tap anywhere on the overlay hides it with GONE.
 */
package co.melrenex.pinkbird.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import co.melrenex.pinkbird.R
import com.zalsabex.android.userguide.view.ClipOutRectView

class ReminderMovedGuideView : RelativeLayout {
    private val parentRect: Rect = Rect()
    private var highLightRect: Rect? = null

    constructor(context: Context?) : super(context) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        inflate(context, R.layout.layout_reminder_moved_guide, this)
        setOnClickListener {
            visibility = View.GONE
        }
    }

    fun showHighlight(target: Rect, i: Int) {
        findViewById<ClipOutRectView>(R.id.clipOutRectView)!!.visibility = View.VISIBLE
        getGlobalVisibleRect(parentRect)
        // Shifts the caller's Rect up by i pixels in place, so the hole, the stored rect and the
        // arrow all use the shifted position.
        target.offset(0, -i)
        findViewById<ClipOutRectView>(R.id.clipOutRectView)!!.clipOutRect(target, 0f)
        highLightRect = target

        (findViewById<ImageView>(R.id.ivArrow).layoutParams as RelativeLayout.LayoutParams).topMargin = target.bottom
        // Applies the arrow's new top margin, which was set to the hole's bottom edge.
        requestLayout()
    }
}
