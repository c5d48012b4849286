package unnamed;

/**
 * Callback with a single refresh method, no arguments and no result.
 */
public interface Refreshable2 {
  public abstract void refresh();
}
