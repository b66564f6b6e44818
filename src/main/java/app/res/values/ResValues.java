package app.res.values;

public final class ResValues {
    public static final int abc_vector_test;

    static {
        // Assigned here and not inline, so the field is not a compile-time constant and is read at
        // run time.
        abc_vector_test = 2131230832;
    }
}
