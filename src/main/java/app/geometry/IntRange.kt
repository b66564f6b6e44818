/*
 * Integer range with step 1 built on IntProgression, with first and last as the inclusive
 * endpoints. Any range with first greater than last is empty, equals every other empty range and
 * hashes to -1; EMPTY is 1..0.
 */
package app.geometry

public class IntRange(start: Int, endInclusive: Int) : IntProgression(start, endInclusive, 1), ClosedRange<Int>
{
    override val start: Int get() = first
    override val endInclusive: Int get() = last

    public fun contains(value: Int): Boolean = first <= value && value <= last

    override fun equals(other: Any?): Boolean =
        other is IntRange && (isEmpty() && other.isEmpty() ||
                first == other.first && last == other.last)

    override fun hashCode(): Int =
        if (isEmpty()) -1 else (31 * first + last)

    override fun isEmpty(): Boolean = first > last

    override fun toString(): String = "$first..$last"

    public companion object
    {
        public val EMPTY: IntRange = IntRange(1, 0)
    }
}
