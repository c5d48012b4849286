package unnamed;

public interface ScreenListener
{
  /**
   * Called with the tab that became current.
   */
  void onScreenChanged(TabScreen screen);
}
