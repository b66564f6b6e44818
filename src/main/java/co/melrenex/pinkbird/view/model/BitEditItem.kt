/*
 * One selectable entry: an id, a string-resource name, background and icon drawables, and flags.
 */
package co.melrenex.pinkbird.view.model

import android.graphics.drawable.Drawable

data class BitEditItem(
    val bitId: Int,
    var name: Int,
    var bgDrawableResId: Int,
    var iconDrawable: Drawable,
    var isSelected: Boolean,
    var isAddPadding: Boolean = false
)
