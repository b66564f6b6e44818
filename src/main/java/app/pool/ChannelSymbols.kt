/*
 * Three shared named markers, NULL, UNINITIALIZED and DONE, exposed as JVM fields.
 */
package app.pool

import kotlinx.coroutines.internal.y_2

object ChannelSymbols {
    @JvmField
    val NULL = y_2("NULL")

    @JvmField
    val UNINITIALIZED = y_2("UNINITIALIZED")

    @JvmField
    val DONE = y_2("DONE")
}
