/*
 * A slot can be claimed for a pool, and on release it returns the continuations to resume.
 */
package app.pool

import kotlin.coroutines.Continuation
import app.version.VoidValue

abstract class PoolSlot<F> {

    abstract fun tryAcquire(pool: F): Boolean
    abstract fun takeResumes(pool: F): Array<Continuation<VoidValue>?>
}
