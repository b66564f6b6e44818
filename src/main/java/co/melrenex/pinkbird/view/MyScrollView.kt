/*
 * Passes every scroll position change to one optional listener, after the base ScrollView has
 * handled it.
 */
package co.melrenex.pinkbird.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

class MyScrollView : ScrollView {
    var onScrollChangedListener: OnScrollChangedListener? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyle: Int,
    ) : super(context, attrs, defStyle)

    interface OnScrollChangedListener {
        fun onScrollChanged(
            l: Int,
            t: Int,
            oldl: Int,
            oldt: Int,
        )
    }

    override fun onScrollChanged(
        l: Int,
        t: Int,
        oldl: Int,
        oldt: Int,
    ) {
        super.onScrollChanged(l, t, oldl, oldt)
        // l and t are the new horizontal and vertical scroll offsets, and oldl and oldt the
        // previous ones, as View.onScrollChanged gives them.
        if (onScrollChangedListener != null) {
            onScrollChangedListener!!.onScrollChanged(l, t, oldl, oldt)
        }
    }
}
