package co.melrenex.pinkbird.net.response;

/**
 * Result of one server call: onSuccess for code 200, onError for any other code, onFailure when
 * no answer came; onComplete follows each of them.
 */
public abstract class ApiCallback<T> {
    public abstract void onSuccess(T data);

    public abstract void onError(int code, String msg);

    public abstract void onFailure();

    /**
     * Runs after every outcome. It is empty, so subclasses override it only when they need a
     * shared final step.
     */
    protected void onComplete() {
    }
}
