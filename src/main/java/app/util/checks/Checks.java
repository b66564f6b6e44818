package app.util.checks;

import app.util.functions.BiAdapter;

import java.util.Objects;

/**
 * Validates arguments passed to functions.
 */
public final class Checks {

    /**
     * One shared instance serves every caller, since the adapter keeps no state.
     */
    static final BiAdapter<Object, Object> emptyAdapter = new EmptyAdapter();

    static final class EmptyAdapter implements BiAdapter<Object, Object> {
        /**
         * Returns the argument unchanged, including null.
         */
        public Object applySafe(Object argument) {
            return argument;
        }
    }

    /**
     * Compares primitve int values.
     *
     * @see Integer#compare(int, int)
     */
    public static int compareInt(int lhs, int rhs) {
        // Uses comparisons instead of subtraction, so extreme inputs such as Integer.MIN_VALUE and
        // 1 cannot overflow; the result is always -1, 0 or 1.
        return lhs < rhs ? -1 : lhs == rhs ? 0 : 1;
    }

    /**
     * Compares primitve long values.
     *
     * @see Long#compare(long, long)
     */
    public static int compareLong(long lhs, long rhs) {
        // Same as compareInt, so Long.MIN_VALUE against 1 still gives -1 and not an overflowed
        // sign.
        return lhs < rhs ? -1 : lhs == rhs ? 0 : 1;
    }

    /**
     * Checks whetherr the passed value is not null and returns it.
     *
     * @param value     the value which can be null, might be not null after the method returns.
     * @param argument argument name which if exception will be thrown.
     * @param <T>      the type of the value.
     * @return not null value.
     * @throws NullPointerException when passed value is {@code null}.
     */
    public static <T> T requireNonNullValue(T value, String argument) {
        return Objects.requireNonNull(value, argument);
    }

    /**
     * Checks whether the passed value is greater than 0 returns it.
     *
     * @param value        the value to check, might be 0 or lower than 0.
     * @param argumentName argument name which if exception will be thrown.
     * @return the value passed.
     * @throws IllegalArgumentException if value is lower or equal to 0.
     */
    public static int requirePositive(int value, String argumentName) {
        // Zero is rejected as well as negatives.
        if (value <= 0) {
            throw new IllegalArgumentException(argumentName + " > 0 required but it was " + value);
        }
        return value;
    }
}
