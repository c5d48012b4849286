/*
 * Checks how key events reach a KeyStateTracker through a TestScreen's key queue. A press and its
 * release land in separate polls, and a game-action mapper adds the mapped bit. releaseKeys drops
 * queued events and releases held keys, and a held key repeats by wall-clock time after the delay
 * unless it was pressed as suppressed.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Keys reach the layers through the screen's queue: press and release bits per poll, and the
 * tracker's own repeat after the configured delay.
 */
public class KeyQueueTest {
    /**
     * BIT_5 and BIT_UP are the bits the tracker is expected to report for KEY_5 and for the mapped
     * game action.
     */
    private static final int KEY_5 = 53, BIT_5 = 16384, BIT_UP = 4;

    @Test
    public void pressAndReleaseBits() {
        TestScreen screen = new TestScreen(240, 320);
        screen.onKeyPressed(KEY_5);
        screen.onKeyReleased(KEY_5);
        // Both events are queued before any poll, so it takes three polls for the key to read as
        // up again.
        KeyStateTracker keys = screen.keyQueue.poll();
        assertTrue("a new press counts in its first poll", keys.wasPressed(BIT_5));
        assertTrue(keys.isDown(BIT_5));
        assertTrue("the release waits for the next poll", screen.keyQueue.hasMore());
        keys = screen.keyQueue.poll();
        assertFalse(keys.wasPressed(BIT_5));
        assertTrue("a release takes effect at the tick after it", keys.isDown(BIT_5));
        assertFalse(screen.keyQueue.hasMore());
        keys = screen.keyQueue.poll();
        assertFalse(keys.isDown(BIT_5));
        assertTrue(keys.isIdle());
    }

    @Test
    public void gameActionsAndFlush() {
        TestScreen screen = new TestScreen(240, 320);
        screen.getState().setGameActionMapper(new GameKeyMapper() {
            public int getGameAction(int keyCode) {
                // Code -1 maps to game action 1, which is expected to show as BIT_UP on the next
                // poll; every other code maps to 0.
                return keyCode == -1 ? 1 : 0;
            }
        });
        screen.onKeyPressed(-1);
        assertTrue(screen.keyQueue.poll().wasPressed(BIT_UP));
        screen.onKeyPressed(KEY_5);
        screen.releaseKeys();
        assertFalse("flushed events are dropped", screen.keyQueue.hasMore());
        KeyStateTracker keys = screen.keyQueue.poll();
        assertTrue("flushed keys are released", keys.isIdle());
    }

    @Test
    public void heldKeyRepeatsAfterTheDelay() throws InterruptedException {
        TestScreen screen = new TestScreen(240, 320);
        // With 150 as the first timing value, a poll about 60 ms after the press shows no repeat
        // and one about 180 ms after shows one.
        screen.getState().setRepeatTiming(150, 40, 20);
        screen.onKeyPressed(KEY_5);
        assertTrue(screen.keyQueue.poll().wasPressed(BIT_5));
        Thread.sleep(60);
        assertFalse("no repeat before the delay", screen.keyQueue.poll().wasPressed(BIT_5));
        Thread.sleep(120);
        KeyStateTracker keys = screen.keyQueue.poll();
        assertTrue("repeats once the delay has passed", keys.wasPressed(BIT_5));
        assertTrue(keys.getRepeatCount() > 0);
        screen.onKeyReleased(KEY_5);
        screen.keyQueue.poll();
        Thread.sleep(60);
        assertFalse("a released key stops repeating", screen.keyQueue.poll().wasPressed(BIT_5));
    }

    @Test
    public void suppressedKeyIsNeitherHeldNorRepeatedUntilReleased() throws InterruptedException {
        KeyStateTracker keys = new KeyStateTracker();
        keys.setRepeatTiming(150, 40, 20);
        // The true flag makes this press count neither as new nor, after the delay, as a repeat;
        // only a press after markReleased and a tick counts again.
        keys.press(KEY_5, true);
        assertFalse(keys.wasPressed(BIT_5));
        Thread.sleep(200);
        keys.tick();
        assertFalse("no repeat while suppressed", keys.wasPressed(BIT_5));
        keys.markReleased(KEY_5, false);
        keys.tick();
        keys.press(KEY_5, false);
        assertTrue("pressed again after its release, it counts", keys.wasPressed(BIT_5));
    }
}
