// Stand-in for the outside sign-in SDK (no registry serves it): an app token issued by OAuth2Service.
package com.twitter.sdk.android.core.internal.oauth;

/**
 * Unlike the SDK's token, exposes no getters.
 */
public class OAuth2Token {
    private final String tokenType;
    private final String accessToken;

    public OAuth2Token(String tokenType, String accessToken) {
        this.tokenType = tokenType;
        this.accessToken = accessToken;
    }
}
