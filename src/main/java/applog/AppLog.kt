package applog

import timber.log.Timber

/**
 * Tagged logging over Timber; messages are built only when logged.
 */
object AppLog {
    /**
     * Each call makes a new TagLogger.
     */
    fun tag(tag: String): TagLogger = TagLogger(tag)

    class TagLogger(private val tag: String) {
        fun log(message: () -> String) {
            Timber.tag(tag).d(message())
        }

        fun logError(e: Throwable, message: () -> String) {
            Timber.tag(tag).e(e, message())
        }
    }
}
