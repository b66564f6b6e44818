/*
 * Static entry point for sequence helpers. fromIterator delegates to SequenceBuilder and every
 * other method to the SequenceOperations method of the same name, passing arguments through
 * unchanged and adding no logic of its own.
 */
package sequences;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import w8.l_2;

public final class SequenceFunctions extends SequenceOperations {
    public static ElementSequence fromIterator(Iterator iterator) {
        return SequenceBuilder.fromIterator(iterator);
    }

    public static Iterable asIterable(ElementSequence sequence) {
        return SequenceOperations.asIterable(sequence);
    }

    public static ElementSequence drop(ElementSequence sequence, int count) {
        return SequenceOperations.drop(sequence, count);
    }

    /**
     * The trailing int and Object are handed on as given, and any IOException from the delegate
     * propagates to the caller.
     */
    public static String joinToString(ElementSequence sequence, CharSequence prefix, CharSequence separator, CharSequence postfix,
            int limit, CharSequence truncated, l_2 transform, int i, Object obj) throws IOException {
        return SequenceOperations.joinToString(sequence, prefix, separator, postfix, limit, truncated, transform, i, obj);
    }

    public static ElementSequence map(ElementSequence sequence, l_2 transform) {
        return SequenceOperations.map(sequence, transform);
    }

    public static List toList(ElementSequence sequence) {
        return SequenceOperations.toList(sequence);
    }
}
