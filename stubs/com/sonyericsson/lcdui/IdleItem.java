// Stand-in for the phone's standby-screen item API: a CustomItem that setOnDisplay puts on the
// stand-in standby screen (StandbyScreen), which paints it and hands it keys and command choices.
package com.sonyericsson.lcdui;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.ItemCommandListener;

public abstract class IdleItem extends CustomItem {
    final Vector commands = new Vector();
    ItemCommandListener commandListener;

    protected IdleItem(String label) {
        super(label);
    }

    // MicroEmulator's CustomItem maps no key to a game action; the phone maps them as on a Canvas.
    private static final Canvas KEYS = new Canvas() {
        protected void paint(Graphics g) {
        }
    };

    public int getGameAction(int keyCode) {
        return KEYS.getGameAction(keyCode);
    }

    public static void setOnDisplay(Display display, IdleItem item) {
        StandbyScreen.show(display, item);
    }

    protected void addedToDisplay(Display display) {
    }

    protected void removedFromDisplay(Display display) {
    }

    public void addCommand(Command c) {
        super.addCommand(c);
        if (!commands.contains(c)) {
            int i = 0;
            while (i < commands.size() && ((Command) commands.elementAt(i)).getPriority() <= c.getPriority()) i++;
            commands.insertElementAt(c, i);
        }
        StandbyScreen.commandsChanged(this);
    }

    public void removeCommand(Command c) {
        super.removeCommand(c);
        commands.removeElement(c);
        StandbyScreen.commandsChanged(this);
    }

    public void setItemCommandListener(ItemCommandListener l) {
        super.setItemCommandListener(l);
        commandListener = l;
    }

    // Bridges for StandbyScreen to the protected CustomItem callbacks.
    final int prefWidth() { return getPrefContentWidth(-1); }
    final int prefHeight(int w) { return getPrefContentHeight(w); }
    final void paintOn(Graphics g, int w, int h) { paint(g, w, h); }
    final boolean traverseIn(int dir, int w, int h, int[] rect) { return traverse(dir, w, h, rect); }
    final void leave() { traverseOut(); }
    final void covered() { hideNotify(); }
    final void key(int keyCode, boolean pressed) { if (pressed) keyPressed(keyCode); else keyReleased(keyCode); }

    final void shown(Display display, boolean on) {
        if (on) {
            addedToDisplay(display);
            showNotify();
        } else {
            hideNotify();
            removedFromDisplay(display);
        }
    }
}
