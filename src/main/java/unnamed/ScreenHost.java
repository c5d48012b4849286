/*
 * Contract for a host that sets, shows, hides and focuses screens.
 */
package unnamed;

public interface ScreenHost
{
  int getWidthHint();

  void setScreen(ListEntry entry);

  LayoutNode getFocusedItem();

  void onShow();

  void onHide2();

  void setFocus(boolean focused);
}
