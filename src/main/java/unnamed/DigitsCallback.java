/*
 * Shared failure path for flow requests: an error is turned into a DigitsException using the
 * flow's messages, logged with the HTTP and API details, and shown through the flow. The context
 * is held weakly so a pending request does not keep the screen alive.
 */
package unnamed;

import android.content.Context;

import java.lang.ref.WeakReference;

public abstract class DigitsCallback<T> extends ApiCallback<T> {

    private final WeakReference<Context> contextRef;
    final AuthFlowController flow;

    DigitsCallback(Context context, AuthFlowController flow) {
        contextRef = new WeakReference<>(context);
        this.flow = flow;
    }

    @Override
    public void onFailure(RequestException exception) {
        final DigitsException digitsException = DigitsException.fromFailure(flow.getErrorMessages(),
                exception);

        SdkRuntime.getLogger().e("Digits", "HTTP Error: " + exception.getMessage() + ", API Error: "
                + digitsException.getErrorCode() + ", User Message: " + digitsException.getMessage());

        flow.showError(contextRef.get(), digitsException);
    }

}
