/*
 * Host configuration that points the API base class at apiUrl; apiHost holds the same host without
 * the scheme.
 */
package unnamed;

public class DigitsEndpoint extends ApiHost {
    public static final String apiUrl = "https://api.digits.com";
    public static final String apiHost = "api.digits.com";

    public DigitsEndpoint() {
        super(apiUrl);
    }
}
