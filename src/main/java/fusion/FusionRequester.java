/*
 * Adds requestFusion to FusionSource: it takes flag bits and returns an int result.
 */
package fusion;

public interface FusionRequester<T> extends FusionSource<T> {
    int requestFusion(int flags);
}
