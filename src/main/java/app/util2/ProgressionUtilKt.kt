package app.util2

/**
 * Calculates the final element of a bounded arithmetic progression efficiently.
 *
 * Throws [IllegalArgumentException] if [step] is zero.
 */
fun getProgressionLastElement(start: Int, end: Int, step: Int): Int = when {
    // For start 0, end 10 and step 3, the result is 10 - (1 - 0) = 9, the last of 0, 3, 6, 9.
    step > 0 -> when {
        // An empty or one-element range returns end unchanged.
        start >= end -> end
        else -> end - floorModDifference(end, start, step)
    }
    step < 0 -> when {
        start <= end -> end
        else -> end + floorModDifference(start, end, -step)
    }
    else -> throw IllegalArgumentException("Step is zero.")
}

/**
 * Calculates the difference between two _Int_ values
 * modulo [step] such that the result is non-negative.
 */
private fun floorModDifference(a: Int, b: Int, step: Int): Int = floorMod(floorMod(a, step) - floorMod(b, step), step)

/**
 * Calculates x modulo y such that the result is non-negative.
 */
private fun floorMod(x: Int, y: Int): Int {
    val mod = x % y
    // Kotlin's % keeps the sign of x, so -7 % 3 = -1 becomes 2.
    return if (mod >= 0) mod else mod + y
}
