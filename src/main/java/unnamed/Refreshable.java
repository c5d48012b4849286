package unnamed;

/**
 * Declares one no-argument method, refresh2, for implementers to provide.
 */
public interface Refreshable {
  void refresh2();
}
