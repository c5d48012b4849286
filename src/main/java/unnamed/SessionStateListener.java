package unnamed;

/**
 * Told of each change of the session state, with the new and the previous state.
 */
public interface SessionStateListener {
    void onStateChange(int state, int previous);
}
