/*
 * Immutable holder whose public final fields are set once in the constructor. T is whatever type
 * the caller parsed the body into.
 */
package unnamed;

import retrofit.client.Response;

/**
 * A successful reply: the parsed body and the raw response, which is null when no HTTP exchange
 * took place.
 */
public class CallResult<T> {
    public final T data;
    public final Response response;

    public CallResult(T data, Response response) {
        this.data = data;
        this.response = response;
    }
}
