/*
 * Wraps a RetrofitError together with the API's numeric error code and uses the Retrofit error's
 * message as its own. The original error stays available to callers that need to read its response
 * body further.
 */
package unnamed;

import retrofit.RetrofitError;

/**
 * A failure the API answered: the error code it reported, and the error whose body can be parsed
 * further.
 */
public class ApiErrorException extends RequestException {
    private final RetrofitError retrofitError;
    private final int errorCode;

    public ApiErrorException(RetrofitError retrofitError, int errorCode) {
        // retrofitError must not be null, because its message is read before anything is stored.
        super(retrofitError.getMessage());
        this.retrofitError = retrofitError;
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public RetrofitError getRetrofitError() {
        return retrofitError;
    }
}
