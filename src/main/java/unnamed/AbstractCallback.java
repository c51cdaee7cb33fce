package unnamed;

/**
 * Callback whose success and failure handlers must both be implemented.
 */
public abstract class AbstractCallback<T> extends ApiCallback<T> {
    /**
     * Redeclaring both methods as abstract forces every subclass to implement them, even if
     * ApiCallback provides bodies.
     */
    @Override
    public abstract void onSuccess(CallResult<T> result);

    @Override
    public abstract void onFailure(RequestException exception);
}
