package unnamed;

/**
 * Told when focus enters (1) or leaves (0) the idle item.
 */
public interface Listener {
    void changeState(int state);
}
