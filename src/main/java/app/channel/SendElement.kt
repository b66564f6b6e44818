package app.channel

import kotlinx.coroutines.internal.LockFreeLinkedListNode
import kotlinx.coroutines.internal.y_2
import app.version.VoidValue

/** Queued node that can be resumed with an offered element. */
abstract class SendElement<E> : LockFreeLinkedListNode(), SendOffer<E> {
    /**
     * A successful resume reports OFFER_SUCCESS unless a subclass overrides this.
     */
    override val offerResult: y_2 get() = OFFER_SUCCESS
    abstract fun resumeOnClosed(closed: DayRangeChecker<*>)

    /** Handler for an element that could not be delivered; none by default. */
    open fun undeliveredHandler(element: E): ((Throwable) -> VoidValue)? = null
}
