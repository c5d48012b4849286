package unnamed;

public interface DialogListener {
  /**
   * Three int arguments; IdleItemPageController dispatches on the second one.
   */
  public abstract void onKey(int result, int source, int extra);
}
