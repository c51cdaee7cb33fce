// Stand-in for the outside sign-in SDK (no registry serves it): the service that issues app tokens. It issues
// a fresh random bearer token in-process and opens no connection to its host; with no executor it
// answers on the calling thread.
package com.twitter.sdk.android.core.internal.oauth;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.concurrent.Executor;

import unnamed.ApiCallback;
import unnamed.ApiHost;
import unnamed.CallResult;
import unnamed.CoreKit;

public class OAuth2Service {
    private final SecureRandom random = new SecureRandom();
    private final Executor executor;

    /** Issuing in-process needs neither the core nor the API host. */
    public OAuth2Service(CoreKit core, Executor executor, ApiHost api) {
        this.executor = executor;
    }

    public void f(final ApiCallback<OAuth2Token> callback) {
        final Runnable issue = new Runnable() {
            @Override
            public void run() {
                // Every call succeeds here, whereas the SDK's service can fail when its token
                // request to the API host fails.
                callback.onSuccess(new CallResult<>(
                        new OAuth2Token("bearer", new BigInteger(160, random).toString(32)), null));
            }
        };
        if (executor == null) {
            issue.run();
        } else {
            executor.execute(issue);
        }
    }
}
