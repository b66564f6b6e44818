/*
 * Static wrappers that forward range and clamping calls unchanged to RangesBase and RangesKt, so
 * callers need only this class; each method returns whatever its delegate returns.
 */
package app.geometry;

public final class GeometryUtils {

    /**
     * Builds a closed range with both ends included through RangesBase.rangeTo.
     */
    public static ComparableClosedRange createPointF(float start, float endInclusive) {
        return RangesBase.rangeTo(start, endInclusive);
    }

    /**
     * The int and long overloads each call the matching delegate overload, so no value is widened
     * or narrowed here.
     */
    public static int coerceAtLeast(int value, int minimumValue) {
        return RangesKt.coerceAtLeast(value, minimumValue);
    }

    public static long coerceAtLeast(long value, long minimumValue) {
        return RangesKt.coerceAtLeast(value, minimumValue);
    }

    public static int coerceAtMost(int value, int maximumValue) {
        return RangesKt.coerceAtMost(value, maximumValue);
    }

    public static long coerceAtMost(long value, long maximumValue) {
        return RangesKt.coerceAtMost(value, maximumValue);
    }

    public static int coerceIn(int value, int minimumValue, int maximumValue) {
        return RangesKt.coerceIn(value, minimumValue, maximumValue);
    }

    public static IntProgression downTo(int receiver, int to) {
        return RangesKt.downTo(receiver, to);
    }

    public static IntProgression step(IntProgression receiver, int step) {
        return RangesKt.step(receiver, step);
    }

    public static IntRange until(int receiver, int to) {
        return RangesKt.until(receiver, to);
    }
}
