/*
 * Copies one drawable reference from the app R class at class initialization.
 */
package app.res.values;

import co.melrenex.pinkbird.R;

public final class ResValues {
    public static final int abc_vector_test;

    static {
        abc_vector_test = R.drawable.abc_vector_test;
    }
}
