/*
 * Carries a captured exception beside a delegate context and forwards get, fold, minusKey and plus
 * to that delegate. minusKey and plus return the delegate's result without rewrapping it, so those
 * derived contexts no longer carry the exception.
 */
package app.pool

import kotlin.coroutines.CoroutineContext

class CrashContext(
    @JvmField val exception: Throwable,
    private val delegate: CoroutineContext
) : CoroutineContext {

    override operator fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? {
        return delegate[key]
    }

    override fun <R> fold(initial: R, operation: (R, CoroutineContext.Element) -> R): R {
        return delegate.fold(initial, operation)
    }

    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
        return delegate.minusKey(key)
    }

    override fun plus(context: CoroutineContext): CoroutineContext {
        return delegate.plus(context)
    }

}
