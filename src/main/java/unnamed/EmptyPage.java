/*
 * Menu item that only takes up space: it has the screen's width and a given height, cannot be
 * focused, ignores every key and does nothing when activated.
 */
package unnamed;

public final class EmptyPage extends MenuItem {

  public EmptyPage(BaseScreen screen, int height) {
    super(screen);
    setSize(screen.width, height);
  }

  public final boolean isFocusable() {
    return false;
  }

  public final boolean handleKey(KeyStateTracker keys) {
    return false;
  }


  protected final void onActivated() {
  }
}
