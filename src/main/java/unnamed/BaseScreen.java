/*
 * Holds a screen's geometry and the shared objects it uses: an affector manager, a key state
 * tracker, and a painter built around that tracker. The key press, release and repeat calls go to
 * the painter, and releaseKeys clears it. A redraw flag and an update depth counter share one lock
 * so callers can batch changes. requestRedraw sets the flag, and consumeRedraw hands it out once,
 * and only while no lockUpdates call is left unmatched. Registered listeners get onSizeChanged
 * through notifyListeners. Subclasses supply the dispatcher and the elapsed time.
 */
package unnamed;

import java.util.Vector;

public abstract class BaseScreen {
    public int width;
    public int height;
    public int top;
    public int bottom;
    public int left;
    public int right;
    public int originX;
    public int originY;
    public AffectorManager affectorManager;
    protected ScreenPainter keyQueue;
    VectorSnapshot snapshot;
    protected KeyStateTracker keyState;
    protected int frameSleep;
    private Vector listeners;
    protected boolean dirty;
    protected int repaintDelay;
    private boolean redrawPending = false;
    private int updateDepth = 0;
    private Object lock = new Object();

    public BaseScreen() {
        this.affectorManager = new AffectorManager(this);
        this.snapshot = new VectorSnapshot();
        this.keyState = new KeyStateTracker();
        // The painter is handed the tracker created on the line above, so keyState has to exist
        // before this line runs.
        this.keyQueue = new ScreenPainter(this.keyState);
    }

    protected final void notifyListeners() {
        // The listeners are copied before the loop, so a listener added during notification is
        // reached only on the next call, and one removed during it does not shift the others.
        int count = (this.listeners != null) ? this.listeners.size() : 0;
        Object[] copy = new Object[count];
        if (count > 0) {
            this.listeners.copyInto(copy);
        }
        for (int i = 0; i < count; i++) {
            ((MenuListener) copy[i]).onSizeChanged();
        }
    }

    public final void addListener(MenuListener listener) {
        // The vector is created on the first registration, so a screen with no listeners never
        // allocates one.
        if (this.listeners == null) {
            this.listeners = new Vector();
        }
        // A listener already present is not added again, so each registered listener is called
        // once per notification.
        if (!this.listeners.contains(listener)) {
            this.listeners.addElement(listener);
        }
    }

    public final void removeListener(MenuListener listener) {
        if (this.listeners != null) {
            this.listeners.removeElement(listener);
        }
    }

    public final void markDirty() {
        this.dirty = true;
        // Each call restarts the delay at 40 rather than adding to it.
        this.repaintDelay = 40;
    }

    public abstract CommandDispatcher getDispatcher();

    public abstract long getElapsedTime();

    public final void requestRedraw() {
        synchronized (this.lock) {
            this.redrawPending = true;
        }
    }

    public final boolean consumeRedraw() {
        synchronized (this.lock) {
            // While the depth is above zero, a pending redraw stays pending. The first call made
            // after every lock has been undone returns true and clears the flag.
            if (this.redrawPending && this.updateDepth == 0) {
                this.redrawPending = false;
                return true;
            }
            return false;
        }
    }

    public final void lockUpdates() {
        synchronized (this.lock) {
            ++this.updateDepth;
        }
    }

    public final void unlockUpdates() {
        synchronized (this.lock) {
            --this.updateDepth;
            // Unmatched unlock calls clamp the depth at zero, so they cannot cancel out a later
            // lockUpdates.
            if (this.updateDepth < 0) {
                this.updateDepth = 0;
            }
        }
    }

    public final void onKeyPressed(int keyCode) {
        this.keyQueue.keyPressed(keyCode);
    }

    public final void onKeyReleased(int keyCode) {
        this.keyQueue.keyReleased(keyCode);
    }

    public final void onKeyRepeated(int keyCode) {
        this.keyQueue.keyRepeated(keyCode);
    }

    public final void releaseKeys() {
        this.keyQueue.clear();
    }

    public final KeyStateTracker getState() {
        return this.keyState;
    }
}
