package app.channel

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlinx.coroutines.channels.AbstractChannel
import kotlinx.coroutines.internal.UndeliveredElementException
import kotlinx.coroutines.internal.callUndeliveredElementCatchingException
import app.version.VoidValue

/**
 * Channel that buffers at most one element. An element that no receiver takes replaces the
 * buffered one, and the replaced element is passed to the undelivered-element handler.
 * All access to the buffered value is guarded by a lock.
 */
open class ConflatedChannel<E>(onUndeliveredElement: ((E) -> VoidValue)?) : AbstractChannel<E>(onUndeliveredElement) {
    /**
     * Every read and write of value happens while holding this lock.
     */
    private val lock = ReentrantLock()
    /**
     * UNINITIALIZED marks an empty buffer, so null can be buffered as an ordinary element.
     */
    private var value: Any? = UNINITIALIZED

    /**
     * Fixed to false because this channel can hold one element.
     */
    final override val isBufferAlwaysEmpty: Boolean get() = false
    final override val isBufferEmpty: Boolean get() = lock.withLock { value === UNINITIALIZED }

    override fun offerInternal(element: E): Any {
        var receive: SendOffer<E>? = null
        lock.withLock {
            // A closed channel returns its closed token before any handoff, so nothing gets
            // buffered after close.
            closedForSend?.let { return it }
            // while nothing is buffered, try to hand the element to a waiting receiver
            if (value === UNINITIALIZED) {
                while (true) {
                    val candidate = takeFirstReceiveOrPeekClosed() ?: break // break when no more receivers
                    if (candidate is DayRangeChecker<*>) return candidate // this receiver is closed
                    // A null result means this receiver could not be resumed, so the loop takes
                    // the next one.
                    if (candidate.tryResume(element, null) != null) {
                        receive = candidate
                        break
                    }
                    // otherwise retry
                }
            }
            if (receive == null) {
                // no receiver took the element, so it replaces the buffered one
                val undeliveredElementException = swapValue(element)
                // The handler's exception is thrown only after value was replaced, so the new
                // element stays buffered.
                if (undeliveredElementException != null) throw undeliveredElementException
                return OFFER_SUCCESS
            }
        }
        // Runs after the lock is released. tryResume above already claimed this receiver.
        receive!!.completeResume(element)
        return receive!!.offerResult
    }

    // Returns the buffered value, the closed token, or NULL_VALUE when nothing is buffered
    override fun pollInternal(): Any? {
        lock.withLock {
            val value = value
            if (value === UNINITIALIZED) {
                return closedForSend ?: NULL_VALUE // not closed, but no value
            }
            // Taking the value empties the buffer, so each buffered element is returned at most
            // once.
            this.value = UNINITIALIZED
            return value
        }
    }

    override fun enqueueReceiveInternal(receive: SendElement<in E>): Boolean =
        lock.withLock { super.enqueueReceiveInternal(receive) }

    // Guarded by lock
    // Updates value & returns the exception from the undelivered-element handler for the replaced value, if any
    @Suppress("UNCHECKED_CAST")
    private fun swapValue(newValue: Any?): UndeliveredElementException? {
        val oldValue = value
        // The exception is caught and returned, not thrown, so value is still updated when the
        // handler fails.
        val elementToClose = if (oldValue === UNINITIALIZED) null else onUndeliveredElement?.callUndeliveredElementCatchingException(oldValue as E)
        value = newValue
        return elementToClose
    }

    // clear buffer on cancellation
    override fun onCancelIdempotent(wasClosed: Boolean) {
        var elementToClose: UndeliveredElementException? = null
        // clear buffer first
        lock.withLock {
            elementToClose = swapValue(UNINITIALIZED)
        }
        // then let the base class finish the cancellation
        super.onCancelIdempotent(wasClosed)
        // Thrown only after super.onCancelIdempotent has run, so a failing handler does not stop
        // cancellation.
        elementToClose?.let { throw it }
    }

    override val bufferDebugString: String get() = lock.withLock { "(value=$value)" }
}
