package app.channel

import app.version.VoidValue

/**
 * Send side of a channel. None of these members suspends, so they can be called from
 * non-suspending code.
 */
interface SendChannel<in E> {

    /**
     * Registers a [handler] that is invoked when this channel is closed.
     */
    fun invokeOnClose(handler: (cause: Throwable?) -> VoidValue)

    /**
     * Closes this channel with an optional [cause].
     */
    fun close(cause: Throwable? = null): Boolean

    /**
     * Offers [element] to this channel without suspending and returns the outcome.
     */
    fun trySend(element: E): Any

    /**
     * Whether this channel no longer accepts elements.
     */
    val isClosedForSend: Boolean
}
