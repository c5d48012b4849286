package unnamed;

/**
 * Told when the feed items have been read again.
 */
public interface TickListener {
    void onRefresh();
}
