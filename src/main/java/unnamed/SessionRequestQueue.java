/*
 * Serializes session requests on its own lock. A cached session answers at once; otherwise
 * callbacks wait in a list, and only the first one triggers the provider.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds requests until a session exists, then answers each with it. The first waiting request asks
 * the provider for a session; later ones wait for that same answer. A failure is passed to every
 * waiting request, and the next request asks again.
 */
class SessionRequestQueue {
    private final AuthSessionProvider sessionProvider;
    private final List<ApiCallback<AuthSession>> waiting = new ArrayList<>();
    private AuthSession session;

    SessionRequestQueue(AuthSessionProvider sessionProvider) {
        this.sessionProvider = sessionProvider;
    }

    /**
     * @return true when a session was at hand and the request was answered at once; false when it
     * waits for the provider.
     */
    synchronized boolean addRequest(ApiCallback<AuthSession> callback) {
        if (session != null) {
            // Once a session is cached, every later request is answered here without asking the
            // provider.
            callback.onSuccess(new CallResult<>(session, null));
            return true;
        }
        // The callback is queued before the provider starts, so even an immediate answer reaches
        // it.
        waiting.add(callback);
        // Only the request that makes the list non-empty starts the provider; e.g. three requests
        // made before the answer cause one execute call.
        if (waiting.size() == 1) {
            sessionProvider.execute(new ApiCallback<AuthSession>() {
                @Override
                public void onSuccess(CallResult<AuthSession> result) {
                    answer(result, null);
                }

                @Override
                public void onFailure(RequestException exception) {
                    answer(null, exception);
                }
            });
        }
        return false;
    }

    /**
     * This method holds the same lock as addRequest, and Java locks are reentrant, so a provider
     * that answers on the calling thread still works.
     */
    private synchronized void answer(CallResult<AuthSession> result, RequestException exception) {
        if (result != null) {
            session = result.data;
        }
        // A callback may add a request, so the waiting list is emptied before they are called.
        final List<ApiCallback<AuthSession>> callbacks = new ArrayList<>(waiting);
        waiting.clear();
        for (ApiCallback<AuthSession> callback : callbacks) {
            if (result != null) {
                callback.onSuccess(result);
            } else {
                callback.onFailure(exception);
            }
        }
    }
}
