/*
 * Shared zero-length continuation array, usable as an empty takeResumes result.
 */
package app.pool

import kotlin.coroutines.Continuation
import app.version.VoidValue

object ResumeArrays {
    @JvmField
    val EMPTY: Array<Continuation<VoidValue>?> = arrayOfNulls(0)
}
