package unnamed;

/**
 * Marks the receivers kept with the request queue.
 */
public interface MessageListener {
}
