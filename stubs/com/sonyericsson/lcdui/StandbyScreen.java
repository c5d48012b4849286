// Stand-in for the phone's standby screen, which shows an IdleItem: one thread delivers queued
// input (keys, traversal, item commands) and then paints the item, over and over, into an offscreen
// image shown in a small window of its own (no window when java.awt.headless is set). Using that
// window brings the standby screen to the front, as on the phone: the MIDlet's displayable is hidden
// behind a blank one (MicroEmulator ignores Display.setCurrent(null), the MIDlet's own way to go to
// the background) until the MIDlet shows its own again.
package com.sonyericsson.lcdui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public final class StandbyScreen implements Runnable {
    private static final int SHOW = 0, KEY = 1, TRAVERSE = 2, LEAVE = 3, COMMAND = 4, FRONT = 5, UNCOVER = 6;
    private static StandbyScreen screen;

    private final Vector events = new Vector();
    private final int fireKey;
    private Display display;
    private volatile IdleItem item;
    private boolean focused;
    private volatile boolean uncovered;
    private BufferedImage last;
    private int started, painted;
    private JFrame frame;
    private JComponent view;
    private JPanel bar;
    private Displayable blank;

    private StandbyScreen() {
        fireKey = new Canvas() {
            protected void paint(Graphics g) {
            }
        }.getKeyCode(Canvas.FIRE);
    }

    static synchronized void show(Display d, IdleItem it) {
        if (screen == null) {
            screen = new StandbyScreen();
            Thread t = new Thread(screen, "standby screen");
            t.setDaemon(true);
            t.start();
        }
        screen.post(SHOW, new Object[] {d, it});
    }

    // The MIDlet starting up covers the screen. It comes up once the MIDlet has put a page with its
    // commands on the item and gone to the background: the item is hidden, then shown again.
    static void commandsChanged(IdleItem it) {
        StandbyScreen s = screen;
        if (s != null && s.item == it) {
            if (!s.uncovered) s.post(UNCOVER, it);
            s.uncovered = true;
            s.showCommands();
        }
    }

    /** The standby screen, or null before an item was set on it. */
    public static synchronized StandbyScreen current() {
        return screen;
    }

    /** Press and release: reaches the item only while it has the focus (see traverse). */
    public void pressKey(int keyCode) {
        post(KEY, Integer.valueOf(keyCode));
    }

    /** Moves the focus by a Canvas game action (UP, DOWN, LEFT, RIGHT): enters, moves inside or leaves. */
    public void traverse(int gameAction) {
        post(TRAVERSE, Integer.valueOf(gameAction));
    }

    /** The user turns to the standby screen: the MIDlet's displayable is hidden behind a blank one. */
    public void front() {
        post(FRONT, null);
    }

    /** Takes the focus away from the item. */
    public void leave() {
        post(LEAVE, null);
    }

    public String[] commandLabels() {
        IdleItem it = item;
        Vector c = it == null ? new Vector() : it.commands;
        synchronized (c) {
            String[] labels = new String[c.size()];
            for (int i = 0; i < labels.length; i++) labels[i] = ((Command) c.elementAt(i)).getLabel();
            return labels;
        }
    }

    /** Chooses the item's command with this label; false if it has none. */
    public boolean fireCommand(String label) {
        IdleItem it = item;
        if (it == null) return false;
        synchronized (it.commands) {
            for (int i = 0; i < it.commands.size(); i++) {
                Command c = (Command) it.commands.elementAt(i);
                if (c.getLabel().equals(label)) {
                    post(COMMAND, c);
                    return true;
                }
            }
        }
        return false;
    }

    /** The last painted frame, or null (each paint makes a new image). */
    public synchronized BufferedImage snapshot() {
        return last;
    }

    /** Waits for n paints that begin after this call; input queued before it is delivered first. */
    public synchronized boolean awaitPaints(int n, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        int goal = started + n;
        try {
            while (painted < goal) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) return false;
                wait(left);
            }
        } catch (InterruptedException e) {
            return false;
        }
        return true;
    }

    private synchronized void post(int kind, Object arg) {
        events.addElement(new Object[] {Integer.valueOf(kind), arg});
    }

    public void run() {
        Image image = null;
        while (true) {
            Object[] batch;
            int cycle;
            synchronized (this) {
                batch = new Object[events.size()];
                events.copyInto(batch);
                events.removeAllElements();
                cycle = ++started;
            }
            for (int i = 0; i < batch.length; i++) {
                Object[] e = (Object[]) batch[i];
                try {
                    deliver(((Integer) e[0]).intValue(), e[1]);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            IdleItem it = item;
            if (it != null) {
                int w = it.prefWidth(), h = it.prefHeight(w);
                if (image == null || image.getWidth() != w || image.getHeight() != h) image = Image.createImage(w, h);
                Graphics g = image.getGraphics();
                g.setColor(0xffffff);
                g.fillRect(0, 0, w, h);
                try {
                    it.paintOn(g, w, h);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                int[] px = new int[w * h];
                image.getRGB(px, 0, w, 0, 0, w, h);
                BufferedImage b = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
                b.setRGB(0, 0, w, h, px, 0, w);
                synchronized (this) {
                    last = b;
                    painted = cycle;
                    notifyAll();
                }
                if (view != null) view.repaint();
            }
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void deliver(int kind, Object arg) {
        IdleItem it = item;
        if (kind == SHOW) {
            Object[] a = (Object[]) arg;
            if (it != null) it.shown(display, false);
            display = (Display) a[0];
            uncovered = false;
            item = (IdleItem) a[1];
            focused = false;
            if (item != null) item.shown(display, true);
            if (item != null && !item.commands.isEmpty()) commandsChanged(item);
            showCommands();
        } else if (kind == FRONT) {
            toFront();
        } else if (it == null) {
            return;
        } else if (kind == UNCOVER && arg == it) {
            it.covered();
            it.shown(display, true);
        } else if (kind == KEY && focused) {
            int code = ((Integer) arg).intValue();
            it.key(code, true);
            it.key(code, false);
        } else if (kind == TRAVERSE) {
            int w = it.prefWidth(), h = it.prefHeight(w);
            focused = it.traverseIn(((Integer) arg).intValue(), w, h, new int[] {0, 0, w, h});
            if (!focused) it.leave();
        } else if (kind == LEAVE && focused) {
            focused = false;
            it.leave();
        } else if (kind == COMMAND && it.commandListener != null) {
            // The page may have made its commands anew meanwhile (the screen coming up): same label.
            Command chosen = null;
            synchronized (it.commands) {
                for (int i = 0; i < it.commands.size() && chosen == null; i++) {
                    Command c = (Command) it.commands.elementAt(i);
                    if (c == arg || c.getLabel().equals(((Command) arg).getLabel())) chosen = c;
                }
            }
            if (chosen != null) it.commandListener.commandAction(chosen, it);
        }
    }

    private void toFront() {
        Displayable d = display == null ? null : display.getCurrent();
        if (d == null || d == blank) return;
        if (blank == null) blank = new Form("Standby screen");
        display.setCurrent(blank);
        // The emulator's event thread shows the blank one and then tells d it is hidden; wait for both.
        final Object done = new Object();
        try {
            for (int i = 0; i < 100 && display.getCurrent() != blank; i++) Thread.sleep(20);
            synchronized (done) {
                display.callSerially(new Runnable() {
                    public void run() {
                        synchronized (done) {
                            done.notifyAll();
                        }
                    }
                });
                done.wait(2000);
            }
        } catch (InterruptedException e) {
        }
    }

    // The window: the painted item above a row of its commands; keys go to the item.
    private void showCommands() {
        if (GraphicsEnvironment.isHeadless()) return;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (frame == null) openWindow();
                bar.removeAll();
                String[] labels = commandLabels();
                for (int i = 0; i < labels.length; i++) {
                    final String label = labels[i];
                    JButton b = new JButton(label);
                    b.setFocusable(false);
                    b.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            front();
                            fireCommand(label);
                        }
                    });
                    bar.add(b);
                }
                frame.pack();
            }
        });
    }

    private void openWindow() {
        frame = new JFrame("Standby screen");
        view = new JComponent() {
            public Dimension getPreferredSize() {
                IdleItem it = item;
                return it == null ? new Dimension() : new Dimension(it.prefWidth(), it.prefHeight(it.prefWidth()));
            }

            protected void paintComponent(java.awt.Graphics g) {
                BufferedImage b = last;
                if (b != null) g.drawImage(b, 0, 0, null);
            }
        };
        view.setFocusable(true);
        view.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                front();
                view.requestFocusInWindow();
            }
        });
        view.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                int k = e.getKeyCode();
                char c = e.getKeyChar();
                front();
                if (k == KeyEvent.VK_UP) traverse(Canvas.UP);
                else if (k == KeyEvent.VK_DOWN) traverse(Canvas.DOWN);
                else if (k == KeyEvent.VK_LEFT) traverse(Canvas.LEFT);
                else if (k == KeyEvent.VK_RIGHT) traverse(Canvas.RIGHT);
                else if (k == KeyEvent.VK_ESCAPE) leave();
                else if (k == KeyEvent.VK_ENTER || k == KeyEvent.VK_SPACE) pressKey(fireKey);
                else if ((c >= '0' && c <= '9') || c == '*' || c == '#') pressKey(c);
            }
        });
        bar = new JPanel();
        frame.getContentPane().add(view, BorderLayout.CENTER);
        frame.getContentPane().add(bar, BorderLayout.SOUTH);
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.pack();
        Frame[] all = Frame.getFrames();
        for (int i = 0; i < all.length; i++) {
            if (all[i] != frame && all[i].isVisible()) {
                frame.setLocation(all[i].getX() + all[i].getWidth(), all[i].getY());
                break;
            }
        }
        frame.setVisible(true);
        view.requestFocusInWindow();
    }
}
