package unnamed;

/**
 * A reply could not be read as XML.
 */
public class ProtocolException extends Exception {
    public ProtocolException(String message) {
        super(message);
    }
}
