@file:Suppress("UNUSED_PARAMETER")

package app.util

/** Debug log hook; writes nothing. */
fun logDebug(from: Any?, msg: String) {
}

/** Error log hook; writes nothing. */
fun logError(from: Any?, msg: String) {
}
