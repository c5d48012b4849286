package unnamed;

/**
 * Told when a frame loop is shown and started (1) or hidden and stopped (0).
 */
public interface RenderListener {
    void onStateChanged(int state);
}
