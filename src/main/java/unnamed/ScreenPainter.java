package unnamed;

import java.util.Vector;

/**
 * Queue of key events between the UI thread, which adds them, and a frame loop, which applies
 * them one at a time to the screen's KeyStateTracker.
 */
final class ScreenPainter {
    private final KeyStateTracker state;
    private final Vector events = new Vector();

    ScreenPainter(KeyStateTracker state) {
        this.state = state;
    }

    /** Queues a key press. */
    final void keyPressed(int keyCode) {
        events.addElement(new int[] {keyCode, 1});
    }

    /** Queues a key release. */
    final void keyReleased(int keyCode) {
        events.addElement(new int[] {keyCode, 0});
    }

    /** Platform key repeats are left out: the tracker repeats held keys on its own timing. */
    final void keyRepeated(int keyCode) {
    }

    /** Drops the queued events and releases every key at the next poll. */
    final void clear() {
        synchronized (events) {
            events.removeAllElements();
            state.releaseAll();
        }
    }

    /**
     * Advances the tracker one tick, then applies the oldest queued event, if any.
     */
    final KeyStateTracker poll() {
        synchronized (events) {
            state.tick();
            if (!events.isEmpty()) {
                int[] e = (int[]) events.elementAt(0);
                events.removeElementAt(0);
                if (e[1] == 1) {
                    state.press(e[0], false);
                } else {
                    state.markReleased(e[0], false);
                }
            }
        }
        return state;
    }

    final boolean hasMore() {
        return !events.isEmpty();
    }
}
