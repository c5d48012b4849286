package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A layer of a BaseScreen: a group that, once shown, is in the screen's layer lists, so the frame
 * loop gives it keys while it is visible and activated, runs update on it every frame while it is
 * visible, and paints it through its own camera.
 */
public abstract class ScreenLayer extends ComponentGroup {
    /** Camera the layer's actors are placed through. */
    public ViewState viewState;
    /** Set by show(), which builds the layer once. */
    public boolean initialized;
    /** True while the layer is in the screen's layer lists. */
    boolean attached;
    /** True while the layer takes key input. */
    public boolean activated = true;

    public ScreenLayer(BaseScreen owner) {
        super(owner);
        viewState = new ViewState(owner);
    }

    /** Builds the layer's content; run once, by show(). */
    protected abstract void buildLayout();

    public abstract void handleKey(KeyStateTracker keys);

    /**
     * Adds the layer to its screen and builds it, the first time only.
     */
    public final void show() {
        if (!initialized) {
            initialized = true;
            setReleased(false);
            buildLayout();
        }
    }

    /**
     * An activated layer is shown; deactivating leaves it shown (a closing page slides out).
     */
    public void setActive(boolean active) {
        activated = active;
        if (active) {
            setVisible(true);
        }
    }

    /**
     * True takes the layer out of the screen's layer lists, false puts it in.
     */
    public final void setReleased(boolean released) {
        VectorSnapshot layers = owner.snapshot;
        synchronized (layers.lock) {
            layers.primary.removeElement(this);
            layers.secondary.removeElement(this);
            if (!released) {
                layers.primary.addElement(this);
                layers.secondary.addElement(this);
            }
            attached = !released;
        }
        owner.requestRedraw();
    }

    /** Dispose hook: drops what the layer registered. */
    public void dispose() {
    }

    /** Drops a page that was closed: out of the layer lists, then disposed. */
    public final void performPendingAction() {
        setReleased(true);
        dispose();
    }

    /** A layer that does not scroll stays put when its camera moves. */
    public final void setScrollable(boolean scrollable) {
        setPinned(!scrollable);
    }

    public void paint(Graphics g) {
        adjustToCamera(viewState);
        super.paint(g);
    }
}
