package unnamed;

/**
 * Callbacks to respond to the results.
 */
public interface ResultCallback2 {

    /**
     * onSession gets only an exception, while onLogin gets the login result plus a message.
     */
    void onSession(DigitsException exception);

    void onLogin(LoginResult result, String message);
}
