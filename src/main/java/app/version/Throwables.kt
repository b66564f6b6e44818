/*
 * Adds a suppressed exception only when it is a different instance from the receiver.
 */
package app.version

import app.util2.ThrowableUtils

internal fun Throwable.addSuppressedSafely(exception: Throwable) {
    if (this !== exception) {
        ThrowableUtils.addSuppressed(this, exception)
    }
}
