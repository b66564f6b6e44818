package app.geometry

/**
 * Represents a range of values (for example, numbers or characters).
 *
 * @param T the type of endpoint for this range.
 */
public interface ComparableClosedRange<T : Comparable<T>> : ClosedRange<T>
