/*
 * Wraps a value with a counter; nextVersion returns a copy with the same data and the version
 * raised by one.
 */
package app.ads

data class AdInfoVersionWrapper<T>(
    val data: T,
    val version: Long = 0L,
) {
    fun nextVersion(): AdInfoVersionWrapper<T> {
        return AdInfoVersionWrapper(data = data, version = version + 1)
    }
}
