package unnamed;

import com.sonyericsson.ms.MsMIDlet;

import java.util.Vector;

/**
 * Scroll view tied to a host GameItem: while active it is in the host's listener list, and it is
 * removed when deactivated.
 */
public abstract class BaseScene extends ScrollView
  implements Listener {

  public GameItem host;
  /** The scenes alive now: each adds itself once and removes itself when disposed. */
  static final Vector registeredScenes = new Vector();
  protected abstract void onStateChanged(int state);

  public BaseScene(BaseScreen screen, GameItem host) {
    super(screen, (byte) 0);
    this.host = host;
  }

  public final void setActive(boolean active) {
    super.setActive(active);
    if (this.host == null) {
      return;
    }

    // register with the host item while active, unregister otherwise
    if (active) {
      GameItem item = this.host;
      BaseScene listener = this;
      // The host's listener vector is created on the first registration.
      if (item.listeners == null) {
        item.listeners = new Vector();
      }
      if (!item.listeners.contains(listener)) {
        item.listeners.addElement(listener);
      }
      return;
    }

    GameItem item = this.host;
    BaseScene listener = this;
    // A host that never had listeners has nothing to remove.
    if (item.listeners == null) {
      return;
    }
    item.listeners.removeElement(listener);
  }

  /**
   * State 1 registers the commands again and state 0 unregisters them; every state, including others,
   * then reaches onStateChanged.
   */
  public final void changeState(int state) {
    if (state == 1) {
      reregisterCommands();
    } else if (state == 0) {
      unregisterCommands();
    }
    onStateChanged(state);
  }

  public static void switchToCanvas() {
    MsMIDlet.getInstance().minimize();
    ((BaseMidlet) MsMIDlet.getInstance()).maximize();
  }
}
