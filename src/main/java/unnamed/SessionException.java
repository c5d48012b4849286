package unnamed;

/**
 * A session action asked for in the wrong state.
 */
public class SessionException extends Exception {
    public SessionException(String message) {
        super(message);
    }
}
