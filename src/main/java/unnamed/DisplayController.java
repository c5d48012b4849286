/*
 * Creates the main game screen, shows it, hands its game item to the given display through
 * IdleItem, detaches that item and then listens for state changes. State 0 releases held keys and
 * starts the expiry timer, state 1 stops it, and any other value does nothing.
 */
package unnamed;

import com.sonyericsson.lcdui.IdleItem;

import javax.microedition.lcdui.Display;

public final class DisplayController implements RenderListener {
  private Display display;
  public GameLoop mainScreen;
  
  public DisplayController(Display display) {
    this.display = display;
    mainScreen = new GameLoop(210);
    
    mainScreen.show();
    GameItem item = mainScreen.gameItem;
    Display display1 = this.display;
    GameItem idleItem = item;
    
    item.display = display1;
    IdleItem.setOnDisplay(display1, idleItem);
    mainScreen.gameItem.detach();
    mainScreen.addListener(this);
    IdleItemPageController.createInstance(mainScreen);
  }
  
  public final void onStateChanged(int optionId) {
    if (optionId == 0) {
      mainScreen.releaseKeys();
      ExpiryTimer.getInstance().setActive(true);
      return;
    }
    if (optionId == 1) {
      ExpiryTimer.getInstance().setActive(false);
      return;
    }
  }
}
