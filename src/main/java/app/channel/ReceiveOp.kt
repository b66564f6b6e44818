package app.channel

import kotlinx.coroutines.internal.LockFreeLinkedListNode
import kotlinx.coroutines.internal.y_2

/** Queued node that waits for its element to be taken. */
abstract class ReceiveOp : LockFreeLinkedListNode() {
    abstract val receiveResult: Any
    /**
     * Uses the same two-step protocol as SendOffer. onCancelled does nothing unless overridden.
     */
    abstract fun tryResumeReceive(otherwise: LockFreeLinkedListNode.b_2?): y_2?
    abstract fun completeResumeReceive()
    abstract fun resumeReceiveClosed(closed: DayRangeChecker<*>)
    open fun onCancelled() {}
}
