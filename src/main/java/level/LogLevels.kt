package level

import android.util.Log

object LogLevels {
    /** The one-letter name logcat shows for a priority. */
    fun nameOf(priority: Int): String = when (priority) {
        // An unknown priority falls back to its number, so 9 gives "9".
        Log.VERBOSE -> "V"
        Log.DEBUG -> "D"
        Log.INFO -> "I"
        Log.WARN -> "W"
        Log.ERROR -> "E"
        Log.ASSERT -> "A"
        else -> priority.toString()
    }
}
