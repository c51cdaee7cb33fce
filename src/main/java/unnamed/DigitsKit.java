/*
 * Holds one eagerly built instance whose fields are made in declaration order, so the session
 * store exists before FlowConfig is given it. Callers reach the store, the API facade and the
 * screen classes only through that instance.
 */
package unnamed;

/**
 * The sign-in flow's singleton: its session store, its API facade and its screen classes.
 */
public class DigitsKit {
    private static final DigitsKit instance = new DigitsKit();
    private final SessionStore<LoginResult> sessionStore = new MemorySessionStore<>();
    private final FlowConfig digitsClient = new FlowConfig(sessionStore);
    private final ActivityClasses activityClasses = new DefaultActivityClasses();

    private DigitsKit() {
    }

    public static DigitsKit getInstance() {
        return instance;
    }

    static SessionStore<LoginResult> getSessionStore() {
        return instance.sessionStore;
    }

    FlowConfig getDigitsClient() {
        return digitsClient;
    }

    ActivityClasses getActivityClasses() {
        return activityClasses;
    }
}
