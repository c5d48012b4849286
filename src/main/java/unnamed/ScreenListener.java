package unnamed;

public interface ScreenListener
{
  /**
   * Called with the feed row whose entry is to be opened.
   */
  void onEntryOpened(TabScreen screen);
}
