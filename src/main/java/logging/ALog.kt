package logging

import timber.log.Timber

/**
 * Tagged log lines of the ad SDK; the message is built only when logged.
 */
object ALog {
    /**
     * Timber applies the tag to the next log call only.
     */
    fun tag(tag: String): Timber.Tree = Timber.tag(tag)
}

fun Timber.Tree.log(message: () -> String) {
    d(message())
}
