package app.channel

import kotlinx.coroutines.channels.AbstractChannel
import app.version.VoidValue

/**
 * Channel without a buffer of its own: its buffer always reports itself as empty.
 */
open class BufferedChannel<E>(
    onUndeliveredElement: ((E) -> VoidValue)?
) : AbstractChannel<E>(onUndeliveredElement) {

    /**
     * Both flags are fixed to true, so the base class never sees a buffered element here.
     */
    final override val isBufferAlwaysEmpty: Boolean get() = true
    final override val isBufferEmpty: Boolean get() = true
}
