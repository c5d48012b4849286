package unnamed;

/**
 * Observer slot of a ScrollList; nothing implements it yet.
 */
public interface ScrollObserver {
}
