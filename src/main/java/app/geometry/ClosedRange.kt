package app.geometry

/**
 * Represents a range of values (for example, numbers or characters).
 *
 * @param T the type of endpoint for this range.
 */
public interface ClosedRange<T : Comparable<T>>
{
    /**
     * The minimum value in the range.
     */
    public val start: T

    /**
     * The maximum value in the range (inclusive).
     */
    public val endInclusive: T
}
