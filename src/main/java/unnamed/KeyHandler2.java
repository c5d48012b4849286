package unnamed;

public interface KeyHandler2 {
  /**
   * Three int arguments; IdleItemPageController dispatches on the second one.
   */
  public abstract void onKey(int result, int source, int extra);
}
