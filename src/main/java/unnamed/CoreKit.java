/*
 * Eager singleton: the one instance is built when the class loads, and the private constructor
 * prevents any other.
 */
package unnamed;

/**
 * The core singleton that OAuth2 services are built against.
 */
public class CoreKit {
    private static final CoreKit instance = new CoreKit();

    private CoreKit() {
    }

    public static CoreKit getInstance() {
        return instance;
    }
}
