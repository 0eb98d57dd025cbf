package lib.core.common.http;

/**
 * Result of a request, called on the main thread; null when the request failed.
 */
public interface ResultCallback<T> {
    void onResult(T result);
}
