package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Main local UI canvas that receives events.
 */
public final class MainCanvas extends Canvas
        implements GameKeyMapper {

    /**
     * The controller that handles events.
     */
    private MainGameCanvas controller;

    /**
     * Construct a main canvas.
     */
    public MainCanvas(MainGameCanvas gc) {

        this.controller = gc;
    }

    /**
     * Sends a key press event to the controller.
     * @param keyCode the code of the pressed key.
     */
    public final void keyPressed(int keyCode) {
        this.controller.onKeyPressed(keyCode);
    }

    /**
     * Sends a key release event to the controller.
     * @param keyCode the code of the released key.
     */
    public final void keyReleased(int keyCode) {
        this.controller.onKeyReleased(keyCode);
    }

    /**
     * Sends a key repeat event to the controller.
     * @param keyCode the code of the repeated key.
     */
    protected final void keyRepeated(int keyCode) {
        this.controller.onKeyRepeated(keyCode);
    }

    /**
     * Notifies the controller to resume the game.
     */
    public final void showNotify() {
        // Waits 100 ms before resuming. If the sleep fails, the error is logged and resume still
        // runs. The backlight keeper starts before show.
        MainGameCanvas gc = this.controller;
	    
	    try {
	        Thread.sleep(100);
			} catch (Exception e) {
			Logger.logException(gc, e, "showNotify sleep");
		}

        gc.backlight.start();
        gc.show();
    }

    /**
     * Notifies the controller to pause the game.
     */
    public final void hideNotify() {
        MainGameCanvas gc = this.controller;
        // Only logs and forwards to hide; nothing else is paused here. MicroEmulator also sends
        // one when the canvas is made current again while it is still shown: that one is dropped.
        Logger.logInfo(gc, "hideNotify()");
        if (isShown()) {
            return;
        }
        gc.hide();
    }

   
    public final void paint(Graphics g) {
     BaseScreen prevScreen =this.controller;
        final BaseScreen screen = prevScreen;
        // Paints while holding the screen's lock, so code that also synchronizes on the screen
        // cannot change it mid-frame.
        synchronized (screen) {
            // Let the screen draw all of its visible layers.
		    MainGameCanvas gameScreen = (MainGameCanvas) screen;
		    Vector layers = screen.snapshot.snapshotSecondary();
		    // A null layer list is drawn as empty.
		    int count = layers == null? 0: layers.size();
		    for (int i = 0; i < count; i++) {
                ScreenLayer l =
                        (ScreenLayer) layers.elementAt(i);
                // A layer is drawn only if its own flag and its tree visibility both allow it.
                if (!l.visible || !l.isVisibleInTree()) {
                    continue;
                }
			    try {
				    l.paint( g);
				} catch (Throwable t) {
					Logger.logException(gameScreen, t,
                            "render - Exception when drawing layer " +  l);
				}
			}

        }
    }
	protected final void sizeChanged(int w, int h) {
        // The controller re-reads the screen size itself; w and h are not passed on.
        this.controller.updateScreenSize();			
	}
}
