/*
 * T is the parsed body carried inside CallResult. Failures arrive as RequestException, of which
 * ApiErrorException is one kind.
 */
package unnamed;

/**
 * The asynchronous answer of a request of the sign-in flow: onSuccess with the parsed reply, or
 * onFailure. Not the app's dialog callback ResultCallback.
 */
public abstract class ApiCallback<T> {
    public abstract void onSuccess(CallResult<T> result);

    public abstract void onFailure(RequestException exception);
}
