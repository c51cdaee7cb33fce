/*
 * Holds one base URL. The field is package-private, so only this package can read it.
 */
package unnamed;

/**
 * An API base URL.
 */
public class ApiHost {
    final String baseUrl;

    public ApiHost(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
