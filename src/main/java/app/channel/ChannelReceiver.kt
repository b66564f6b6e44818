package app.channel

import java.util.concurrent.CancellationException

/**
 * Receive side. Closing is reported through ReceiveResult instead of being thrown.
 */
interface ChannelReceiver<out E> {

    /**
     * Suspends until an element can be received or the channel's closing can be reported.
     */
    suspend fun receiveCatching(): ReceiveResult<E>

    /**
     * Cancels reception of remaining elements from this channel with the given [cause].
     */
    fun cancel(cause: CancellationException?)
}
