/*
 * Formats dates as millisecond log timestamps, building a fresh, non-thread-safe SimpleDateFormat
 * per call.
 */
package util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object LogDateFormat {
    fun format(date: Date): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(date)
}
