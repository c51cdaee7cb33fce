/*
 * Retrofit interceptor that adds a User-Agent header to each request, taking the value from the
 * provider's toString each time a request is made.
 */
package unnamed;

import retrofit.RequestInterceptor;

public class UserAgentInterceptor implements RequestInterceptor {
    static final String USER_AGENT_HEADER = "User-Agent";

    private final UserAgentProvider userAgentProvider;

    public UserAgentInterceptor(UserAgentProvider userAgentProvider) {
        this.userAgentProvider = userAgentProvider;
    }

    @Override
    public void intercept(final RequestFacade request) {
        request.addHeader(USER_AGENT_HEADER, userAgentProvider.toString());
    }
}
