/*
 * Pool of slots guarded by the pool's own monitor. borrow lazily creates a two-entry array and
 * doubles it once the in-use count reaches its length. It then scans circularly from where the
 * last search stopped, allocating empty entries, until a slot's tryAcquire accepts. release lowers
 * the count, resets the scan start when nothing is borrowed, and resumes the slot's returned
 * continuations.
 */
package app.pool

import kotlin.coroutines.resume
import app.version.VoidValue

abstract class ObjectPool<S : PoolSlot<in ObjectPool<S>>> {
    private var items: Array<S?>? = null
    private var index: Int = 0
    private var size = 0

    protected abstract fun newArray(size: Int): Array<S?>

    protected abstract fun allocateItem(): S

    protected fun borrow(): S = synchronized(this) {
        val arr = items ?: run {
            val initialSize = 2
            newArray(initialSize).also { items = it }
        }
        val a = if (size >= arr.size) {
            // Example: with both of 2 entries borrowed, size 2 >= 2, so the array grows to 4 and
            // the scan reaches the new null entries.
            val newSize = arr.size * 2
            arr.copyOf(newSize).also { items = it }
        } else {
            arr
        }
        // take the first free slot, starting from where the last search ended
        var i = index
        var b: S
        do {
            b = a[i] ?: allocateItem().also { a[i] = it }
            i = if (i + 1 >= a.size) 0 else i + 1
        } while (!b.tryAcquire(this))
        index = i
        size++
        b
    }

    protected fun release(slot: S) {
        synchronized(this) {
            size--
            if (size == 0)
                index = 0
            slot.takeResumes(this)
        }.forEach {
            // Runs after the synchronized block ends, so resumed continuations never execute while
            // the pool's lock is held.
            it?.resume(VoidValue)
        }
    }

    protected val allocatedItems: Array<S?>? get() = items
}
