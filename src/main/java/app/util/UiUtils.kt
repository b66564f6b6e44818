/*
 * Resource and formatting helpers backed by App.context. Only getStringRes goes through
 * getAppContext, which prefers the activity context from ActivityContextHolder.
 */
package app.util

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import co.melrenex.pinkbird.application.App
import java.util.Locale
import java.util.Random

object UiUtils {

fun getAppContext(): Context {
    return ActivityContextHolder.getInstance().getActivityContext() ?: App.context
}

fun getStringRes(resId: Int): String {
    return getAppContext().getString(resId)
}

fun getColor(resId: Int): Int {
    return ContextCompat.getColor(App.context, resId)
}

fun getDimen(resId: Int): Float {
    return App.context.resources.getDimension(resId)
}

fun getDrawable(resId: Int): Drawable {
    // The !! throws a NullPointerException when no drawable is resolved.
    return ContextCompat.getDrawable(App.context, resId)!!
}

fun getScreenWidth(ctx: Any?): Int {
    return App.context.resources.displayMetrics.widthPixels
}

/** @param millis 1550000000  */
fun convertTimestampToMillisUnit(millis: Long): Long {
    // Values up to 9999999999 are taken as seconds, so 1550000000 becomes 1550000000000; larger
    // values pass through unchanged.
    return if (millis <= 9999999999L) millis * 1000 else millis
}

fun toSeconds(millis: Long): Long {
    // Reverses the conversion, so 1550000000000 becomes 1550000000.
    return if (millis > 999999999999L) millis / 1000 else millis
}

fun formatFloat(value: Float, precision: Int): String {
    // Locale.ENGLISH keeps a dot as the decimal separator, so (3.14159f, 2) gives "3.14".
    return String.format(Locale.ENGLISH, "%." + precision + "f", value)
}

fun parseIntOrZero(value: String): Int {
    return try {
        value.toInt()
    } catch (ex: Exception) {
        0
    }
}

fun getDimension(resId: Int): Float = getDimen(resId)

fun getDrawableX(resId: Int): Drawable = getDrawable(resId)
}

fun IntArray.randomElement(): Int {
    // An empty array throws, because Random.nextInt requires a positive bound.
    return this[Random().nextInt(this.size)]
}
