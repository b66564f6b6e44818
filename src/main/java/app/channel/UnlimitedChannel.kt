/*
 * Offers first try a waiting receiver and otherwise queue the element through sendBuffered, so an
 * offer succeeds unless the channel is closed. On cancellation it walks the queued nodes. Nodes
 * carrying an element pass that element to the undelivered-element handler, and every other node
 * is resumed with the closed token.
 */
package app.channel

import kotlinx.coroutines.channels.AbstractChannel
import kotlinx.coroutines.internal.UndeliveredElementException
import kotlinx.coroutines.internal.callUndeliveredElementCatchingException
import app.version.VoidValue

/**
 * Unlimited Channel -- elements that no receiver takes are buffered without a bound.
 */
open class UnlimitedChannel<E>(
    onUndeliveredElement: ((E) -> VoidValue)?
) : AbstractChannel<E>(onUndeliveredElement) {

    final override val isBufferAlwaysEmpty: Boolean get() = true
    final override val isBufferEmpty: Boolean get() = true

    override fun offerInternal(element: E): Any {
        // Loops because sendBuffered can return a receiver that appeared in the meantime, and then
        // the whole offer is retried.
        while (true) {
            // Try to send to a receiver first (maybe some are waiting)
            val result = super.offerInternal(element)
            when {
                result === OFFER_SUCCESS -> return OFFER_SUCCESS
                result === OFFER_FAILED -> {
                    // just put element to the buffer
                    when (val sendResult = sendBuffered(element)) {
                        // A null result from sendBuffered means the element was queued.
                        null -> return OFFER_SUCCESS
                        is DayRangeChecker<*> -> return sendResult
                    }
                    // otherwise a receiver appeared in the queue, retry
                }
                // A closed token from the base offer is returned to the caller unchanged.
                result is DayRangeChecker<*> -> return result
                else -> error("Invalid offerInternal result $result")
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCancelIdempotentList(list: Any?, closed: DayRangeChecker<*>) {
        var elementToClose: UndeliveredElementException? = null
        // null means nothing was queued, an ArrayList holds several nodes, and any other value is
        // a single node.
        when (list) {
            null -> {}
            is ArrayList<*> -> for (i in list.size - 1 downTo 0) { // queued nodes, handled in reverse order
                val offer = list[i] as ReceiveOp
                // Element nodes carry an element, which goes to the handler; other nodes are
                // resumed with the closed token.
                if (offer is ReceiveNodes.Element<*>)
                    // The earlier exception is passed in, so handler failures accumulate into one
                    // and later elements are still handled.
                    elementToClose = onUndeliveredElement?.callUndeliveredElementCatchingException(offer.element as E, elementToClose)
                else
                    offer.resumeReceiveClosed(closed)
            }
            else -> {
                val offer = list as ReceiveOp
                if (offer is ReceiveNodes.Element<*>)
                    elementToClose = onUndeliveredElement?.callUndeliveredElementCatchingException(offer.element as E, null)
                else
                    offer.resumeReceiveClosed(closed)
            }
        }
        // Thrown only after every node is processed, so a failing handler does not leave later
        // nodes unresumed.
        elementToClose?.let { throw it }
    }
}
