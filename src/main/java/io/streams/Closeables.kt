/*
 * Closes a nullable Closeable after a block. With no cause, close errors propagate; with a cause,
 * they are attached as suppressed, so the original stays thrown.
 */
package io.streams

import java.io.Closeable

@Suppress("NOTHING_TO_INLINE")
inline fun Closeable?.closeFinally(cause: Throwable?) = when {
    this == null -> {
    }
    cause == null -> close()
    else ->
        try {
            close()
        } catch (closeException: Throwable) {
            cause.addSuppressed(closeException)
        }
}
