/*
 * Float closed range whose equality and hash treat every empty range alike: any range where start
 * <= endInclusive is false, which includes NaN endpoints, equals any other empty range and hashes
 * to -1.
 */
package app.geometry

private class FloatRange(override val start: Float, override val endInclusive: Float) : ComparableClosedRange<Float> {
    override fun equals(other: Any?): Boolean {
        return other is FloatRange && (isEmpty() && other.isEmpty() ||
                start == other.start && endInclusive == other.endInclusive)
    }

    fun isEmpty(): Boolean = !(start <= endInclusive)

    override fun hashCode(): Int {
        return if (isEmpty()) -1 else 31 * start.hashCode() + endInclusive.hashCode()
    }

    override fun toString(): String = "$start..$endInclusive"
}
