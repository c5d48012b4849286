/*
 * MIDlet base that owns the Display and a MainGameCanvas created on the first start, then calls
 * the subclass's initialize(). startApp and pauseApp notify a list of Confirmable listeners,
 * passing false on start and true on pause. quit runs cleanup through destroyApp before
 * notifyDestroyed. The constructor registers the instance with MidletHolder, so the holder can
 * reach it before startApp runs.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public abstract class BaseMidlet extends MIDlet {
    public Display display;
    public MainGameCanvas game;
    private boolean started;
    private boolean pauseRequested;
    public boolean suspended;
    private Vector lifecycleListeners = new Vector();

    public BaseMidlet() {
        MidletHolder.setMidlet(this);
        display = Display.getDisplay(this);
    }

    /**
     * Passes through to MIDP platformRequest, whose true result means the MIDlet must exit before
     * the platform can handle the URL.
     */
    public final boolean openUrl(String url) throws ConnectionNotFoundException {
        return super.platformRequest(url);
    }

    public void minimize() {
        Logger.logInfo(this, "Minimize midlet");
        // A null current Displayable asks the platform to move the MIDlet to the background.
        display.setCurrent(null);
    }

    public final void maximize() {
        Logger.logInfo(this, "Maximize midlet");
        display.setCurrent(game.canvas);
    }

    public abstract void initialize();

    public abstract void cleanup();

    public void startApp() {
        pauseRequested = false;
        if(!started) {
            started = true;
            game = new MainGameCanvas();
            initialize();
            // suspended is read only on the first start, so every later start shows the canvas.
            if(suspended) {
                startMinimized();
            } else {
                maximize();
            }
        } else {
            display.setCurrent(game.canvas);
            maximize();
        }

        // If pauseApp ran during this start, for example from initialize, listeners are not told
        // about the start because they have already been told about the pause.
        if(!pauseRequested) {
            notifyLifecycle(false);
        }

    }

    public void pauseApp() {
        pauseRequested = true;
        notifyLifecycle(true);
    }

    public void startMinimized() {
        minimize();
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        cleanup();
        started = false;
        display.setCurrent(null);
        // display is null after this, so minimize and maximize must not run once the MIDlet is
        // destroyed.
        display = null;
    }

    public final void quit() {
        try {
            destroyApp(true);
            notifyDestroyed();
        } catch (MIDletStateChangeException e) {
            Logger.logInfo(this, "die - Will not destroy the applicaition, it requested to stay in its current state.");
        }
    }

    public final void addLifecycleListener(Confirmable listener) {
        // Removing first keeps each listener in the list at most once.
        removeLifecycleListener(listener);
        lifecycleListeners.addElement(listener);
    }

    public final void removeLifecycleListener(Confirmable listener) {
        lifecycleListeners.removeElement(listener);
    }

    /**
     * The argument is true on pause and false on start. A listener returning true is removed (it
     * may have removed itself already), and i steps back so the next listener is not skipped.
     */
    private void notifyLifecycle(boolean paused) {
        for(int i = 0; i < lifecycleListeners.size(); ++i) {
            Confirmable listener = (Confirmable)lifecycleListeners.elementAt(i);
            if(listener.onLifecycleChange(paused)) {
                lifecycleListeners.removeElement(listener);
                --i;
            }
        }
    }
}
