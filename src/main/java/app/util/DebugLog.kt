@file:Suppress("UNUSED_PARAMETER")

package app.util

/**
 * Both hooks discard their input, so nothing logged here is ever output.
 */
object DebugLog {

/** Debug log hook; writes nothing. */
fun logDebug(from: Any?, msg: String) {
}

/** Error log hook; writes nothing. */
fun logError(from: Any?, msg: String) {
}

fun log(from: Any?, msg: String) = logDebug(from, msg)
}
