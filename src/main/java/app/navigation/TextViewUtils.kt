/*
 * Loads each non-zero drawable resource id through UiUtils and sizes it to a dimenSize by
 * dimenSize square. It then sets the four drawables on the TextView, and a zero id leaves that
 * side empty.
 */
package app.navigation

import android.graphics.drawable.Drawable
import android.widget.TextView
import app.util.UiUtils

/**
 * Explicit bounds are needed because setCompoundDrawables draws with each drawable's current
 * bounds. With dimenSize 0, the drawables are sized to zero.
 */
fun TextView.setCompoundDrawablesWithSize(left:Int = 0, top:Int = 0, right:Int = 0, bottom:Int = 0, dimenSize:Int = 0) {
    val leftDrawable = if (left != 0) UiUtils.getDrawable(left) else null
    leftDrawable?.setBounds(0, 0, dimenSize, dimenSize)
    val topDrawable = if (top != 0) UiUtils.getDrawable(top) else null
    topDrawable?.setBounds(0, 0, dimenSize, dimenSize)
    val rightDrawable = if (right != 0) UiUtils.getDrawable(right) else null
    rightDrawable?.setBounds(0, 0, dimenSize, dimenSize)
    val bottomDrawable = if (bottom != 0) UiUtils.getDrawable(bottom) else null
    bottomDrawable?.setBounds(0, 0, dimenSize, dimenSize)
    this.setCompoundDrawables(leftDrawable, topDrawable, rightDrawable, bottomDrawable)
}
