package unnamed;

/**
 * A request could not be signed.
 */
public class ServerException extends Exception {
    public ServerException(String message) {
        super(message);
    }
}
