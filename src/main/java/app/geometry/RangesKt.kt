package app.geometry

/**
 * Returns a progression that goes over the same range with the given step.
 */
public infix fun IntProgression.step(step: Int): IntProgression
{
    // Only a positive step is accepted; the direction comes from the receiver instead.
    checkStepIsPositive(step > 0, step)
    // The receiver's sign is kept, so (10 downTo 1) step 3 yields 10, 7, 4, 1.
    return IntProgression.fromClosedRange(first, last, if (this.step > 0) step else -step)
}

/**
 * Returns a range from this value up to but excluding the specified [to] value.
 *
 * The returned range does not include the specified [to] value.
 */
public infix fun Int.until(to: Int): IntRange {
    // Here to - 1 would underflow at Int.MIN_VALUE, so EMPTY is returned instead. For example, 0
    // until 3 is 0..2, and 5 until 5 is 5..4, which is empty.
    return if (to <= Int.MIN_VALUE) IntRange.EMPTY else IntRange(this, to - 1)
}

/**
 * Ensures that this value is not less than the specified [minimumValue].
 *
 * @return this value if it's greater than or equal to the [minimumValue] or the [minimumValue] otherwise.
 */
public fun Int.coerceAtLeast(minimumValue: Int): Int
{
    return if (this < minimumValue) minimumValue else this
}

/**
 * Ensures that this value is not less than the specified [minimumValue].
 *
 * @return this value if it's greater than or equal to the [minimumValue] or the [minimumValue] otherwise.
 */
public fun Long.coerceAtLeast(minimumValue: Long): Long
{
    return if (this < minimumValue) minimumValue else this
}

/**
 * Ensures that this value is not greater than the specified [maximumValue].
 *
 * @return this value if it's less than or equal to the [maximumValue] or the [maximumValue] otherwise.
 */
public fun Int.coerceAtMost(maximumValue: Int): Int {
    return if (this > maximumValue) maximumValue else this
}

/**
 * Ensures that this value is not greater than the specified [maximumValue].
 *
 * @return this value if it's less than or equal to the [maximumValue] or the [maximumValue] otherwise.
 */
public fun Long.coerceAtMost(maximumValue: Long): Long {
    return if (this > maximumValue) maximumValue else this
}

/**
 * Ensures that this value lies between [minimumValue] and [maximumValue].
 *
 * @return this value if it's in that range, or [minimumValue] if this value is less than it, or [maximumValue] if this value is greater than it.
 */
public fun Int.coerceIn(minimumValue: Int, maximumValue: Int): Int {
    // Inverted bounds always throw, even when the value already lies between them; equal bounds
    // are allowed. For example, 7.coerceIn(0, 5) is 5.
    if (minimumValue > maximumValue) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
    if (this < minimumValue) return minimumValue
    if (this > maximumValue) return maximumValue
    return this
}

/**
 * Returns a progression from this value down to the specified [to] value with the step -1.
 */
public infix fun Int.downTo(to: Int): IntProgression {
    // For example, 5 downTo 1 yields 5, 4, 3, 2, 1; when to is greater than this, the progression
    // is empty.
    return IntProgression.fromClosedRange(this, to, -1)
}
