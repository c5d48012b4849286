/*
 * Embeds the game in a form item: it reports fixed sizes, forwards key events and visibility
 * changes to a GameLoop, and paints that loop's layers. Focus traversal is used as input. The
 * first traversal into the item enters it and tells the listeners state 1. Later arrow traversals
 * become key presses, and leaving resets the item and tells the listeners state 0. Painting holds
 * the GameLoop's monitor and then wakes every thread waiting on the loop's gameItem.
 */
package unnamed;

import com.sonyericsson.lcdui.IdleItem;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class GameItem extends IdleItem implements GameKeyMapper {

    private GameLoop screen;
    private int minWidth, minHeight;
    private int prefWidth, prefHeight;
    public Display display;
    public Vector listeners = new Vector();
    /**
     * While true, traverse keeps focus inside the item; deactivate clears it so the next traversal
     * lets focus leave, and traverseOut sets it back to true.
     */
    private boolean active = true;
    private boolean entered = false;
    /**
     * Used only to turn traversal directions into key codes through getKeyCode.
     */
    private Canvas keyCanvas = new BlankCanvas();

    /**
     * Minimum size is 210x148 and preferred size is 210x200, whatever width or height the form
     * offers.
     */
    public GameItem(GameLoop panel) {
        super("IdleItem");
        this.screen = panel;
        this.minWidth = 210;
        this.minHeight = 148;
        this.prefWidth = 210;
        this.prefHeight = 200;
    }

    public final void deactivate() {
        this.active = false;
        this.invalidate();
    }

    protected final int getMinContentHeight() {
        return this.minHeight;
    }

    protected final int getMinContentWidth() {
        return this.minWidth;
    }

    protected final int getPrefContentHeight(int w) {
        return this.prefHeight;
    }

    protected final int getPrefContentWidth(int h) {
        return this.prefWidth;
    }

    public final boolean repaintItem() {
        this.repaint();
        return true;
    }

    protected final boolean traverse(int dir, int viewportWidth, int viewportHeight, int[] visRect_inout) {
        if (this.active) {
            if (!this.entered) {
                this.entered = true;
                this.notifyListeners(1);
            } else if (dir == 1 || dir == 6 || dir == 2 || dir == 5) {
                this.keyPressed(this.keyCanvas.getKeyCode(dir));
                this.keyReleased(this.keyCanvas.getKeyCode(dir));
            }
        }
        // Returning true keeps focus in the item; returning false lets the form move focus on.
        return this.active;
    }

    protected final void traverseOut() {
        this.entered = false;
        this.active = true;
        this.notifyListeners(0);
    }

    public final void keyPressed(int keyCode) {
        this.screen.onKeyPressed(keyCode);
    }

    public final void keyReleased(int keyCode) {
        this.screen.onKeyReleased(keyCode);
    }

    public final void keyRepeated(int keyCode) {
        this.screen.onKeyRepeated(keyCode);
    }

    public final void addedToDisplay(Display display) {
        GameLoop panel = this.screen;
        // resumeOnShow is set before resumeIfPending runs, and removal clears it before onHide.
        panel.resumeOnShow = true;
        panel.resumeIfPending();
    }

    public final void removedFromDisplay(Display display) {
        GameLoop panel = this.screen;
        panel.resumeOnShow = false;
        panel.onHide();
    }

    public final void showNotify() {
        this.screen.resumeIfPending();
    }

    public final void hideNotify() {
        this.screen.onHide();
    }

    protected final void paint(Graphics g, int w, int h) {
        GameLoop panel = this.screen;
        int width = w;
        int height = h;
        Graphics graphics = g;
        GameLoop panel2 = panel;
        // All drawing happens under the GameLoop's own monitor, so it excludes any code that
        // synchronizes on that same object.
        synchronized (panel) {
            try {
                // The size is set again on every paint from the width and height of this paint; a
                // failure is logged and drawing still goes on.
                panel2.setScreenSize(width, height);
            } catch (Exception e) {
                Logger.logException(panel2, e, "Exception when setting screen properties");
            }
            Graphics g2 = graphics;
            GameLoop panel3 = panel2;
            Vector orderedList = panel2.snapshot.snapshotSecondary();
            // A null snapshot paints nothing.
            int size = orderedList == null ? 0 : orderedList.size();
            for (int l = 0; l < size; l++) {
                ScreenLayer layer = (ScreenLayer) orderedList.elementAt(l);
                // A layer is drawn only when both its visible flag and isVisibleInTree are true.
                if (layer.visible && layer.isVisibleInTree()) {
                    // Each layer has its own try, so a layer that throws is logged and the
                    // remaining layers still draw in list order.
                    try {
                        layer.paint(g2);
                    } catch (Throwable t) {
                        Logger.logException(panel3, t, new StringBuffer().append("Exception when drawing layer ").append(layer).toString());
                    }
                }
            }
        }
        // Wakes threads waiting on gameItem after every paint, outside the panel lock.
        synchronized (panel2.gameItem) {
            panel2.gameItem.notifyAll();
        }
    }

    public final void sizeChanged(int newWidth, int newHeight) {
        this.screen.setScreenSize(newWidth, newHeight);
    }

    public final void detach() {
        // Does nothing while display is null.
        if (this.display != null) {
            this.display.setCurrent(null);
        }
    }

    /**
     * The states sent are 1 when focus first enters and 0 when it leaves; a null listener list is
     * skipped.
     */
    private void notifyListeners(int state) {
        if (this.listeners != null) {
            for (int i = 0; i < this.listeners.size(); i++) {
                ((Listener) this.listeners.elementAt(i)).changeState(state);
            }
        }
    }
}
