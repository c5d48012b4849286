package unnamed;

/**
 * Told when the expiry timer fires; force is set when the expiry was forced rather than timed.
 */
public interface MoodRequestListener {
    void onExpired(boolean force);
}
