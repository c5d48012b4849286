/*
 * Keeps key state as bitmasks, one bit per key. Digits, '#', '*' and named special keys are mapped
 * by gameKeyToBit, and game actions from an optional GameKeyMapper by gameActionToBit. press and
 * markReleased record events as they arrive. tick runs once per frame: it applies queued releases,
 * clears newly pressed state and counts auto-repeats from the wall clock. wasPressed, isDown,
 * isIdle and getActiveMask then answer for that frame. A suppressed key is held but hidden from
 * those queries until it is released. copyTo snapshots the event state into another tracker.
 */
package unnamed;

public final class KeyStateTracker {

    /**
     * Every key currently held, including suppressed ones.
     */
    private int pressedBits;

    /**
     * Keys pressed since the last tick.
     */
    private int newlyPressedBits;

    /**
     * Releases queued by markReleased or releaseAll; they take effect only at the next tick.
     */
    private int releasedBits;

    private int suppressedBits;

    /**
     * Only the most recent press, because press assigns rather than ORs; auto-repeat follows this
     * key.
     */
    private int activeBits;

    /**
     * Bits set here may auto-repeat.
     */
    private int repeatableBits;

    /**
     * The only assignment is this initializer, so the left/right versus up/down filter in press
     * stays off.
     */
    private boolean exclusiveMode = true;

    private int repeatCount;

    private GameKeyMapper gameActionMapper;

    private static int keyLeftSoft = -6;
    private static int keyMenu = -20;
    private static int keyRightSoft = -7;
    private static int keyBack = -8;
    private static int keyClear = -11;
    private static int keyStar = -43;
    private static int keyPound = -44;
    private static int keyCall = -36;
    private static int keyEnd = -37;
    private static int keyMenuExtra = -10;

    private int repeatDelay;
    private int repeatInterval;
    private int repeatStep;
    private int repeatMinInterval;
    private int nextRepeatInterval;
    private long nextRepeatTime;

    public KeyStateTracker() {
        // Starts with every bit set (-1 is all ones). Each mask below is the complement of one
        // bit, clearing 16 (the fire action bit) and the bits gameKeyToBit gives keyLeftSoft,
        // keyMenu, keyRightSoft, keyClear and keyMenuExtra.
        this.repeatableBits = -1;

        // Keys that never auto-repeat
        this.repeatableBits &= -17;
        this.repeatableBits &= -2097153;
        this.repeatableBits &= -4194305;
        this.repeatableBits &= -8388609;

        this.repeatableBits &= -33554433;
        this.repeatableBits &= -1073741825;
    }

    /**
     * Advances one frame. Releases reported since the last tick take effect here, a released key
     * is no longer suppressed, and the newly pressed and repeat-count state starts over.
     */
    public final void tick() {
        this.pressedBits &= ~this.releasedBits;
        this.activeBits &= ~this.releasedBits;
        this.suppressedBits &= ~this.releasedBits;

        this.releasedBits = 0;
        this.newlyPressedBits = 0;
        this.repeatCount = 0;

        // Repeats are counted only when repeat timing is enabled, the active key is repeatable and
        // that key is not suppressed.
        if (this.repeatInterval > 0) {
            if ((this.activeBits & this.repeatableBits) != 0) {
                if ((this.activeBits & this.suppressedBits) == 0) {
                    long nowMs = System.currentTimeMillis();

                    // Counts the repeat deadlines passed since the last tick, up to 20. Each
                    // interval is one millisecond shorter than the last but never below
                    // repeatMinInterval. Example: delay 300, interval 100, minimum 90 and a press
                    // at t=0 give deadlines 300, 400, 499 and so on; a tick at t=450 yields
                    // repeatCount 2.
                    while (nowMs >= this.nextRepeatTime
                            && this.repeatCount < 20) {
                        this.repeatCount++;
                        this.nextRepeatTime += this.nextRepeatInterval;
                        this.nextRepeatInterval += this.repeatStep;
                        this.nextRepeatInterval = Math.max(this.nextRepeatInterval,
                                this.repeatMinInterval);
                    }

                    // After hitting the cap of 20, the schedule restarts from now, so the backlog
                    // is dropped rather than replayed over later ticks.
                    if (this.nextRepeatTime < nowMs) {
                        this.nextRepeatTime = nowMs;
                    }
                }
            }
        }
    }

    public final boolean wasPressed(int mask) {
        // True for a fresh press of any bit in mask, or when mask overlaps the active key and
        // repeats fired on this tick. Any suppressed bit in mask forces false, even if another bit
        // in the mask qualifies.
        boolean held = (this.newlyPressedBits & mask) != 0
                || (mask & this.activeBits) != 0 && this.repeatCount > 0;

        if ((this.suppressedBits & mask) != 0) {
            held = false;
        }

        return held;
    }

    public final int getRepeatCount() {
        return this.repeatCount;
    }

    public final boolean isDown(int mask) {
        boolean pressed = (this.pressedBits & ~this.suppressedBits & mask) != 0;

        return pressed;
    }

    public final boolean isIdle() {
        boolean noActive = (this.pressedBits & ~this.suppressedBits) == 0;
        noActive = noActive && this.getActiveMask() == 0;

        return noActive;
    }

    public final void releaseAll() {
        // Queues a release of every bit; state changes only at the next tick.
        this.releasedBits = -1;
    }

    public final int getActiveMask() {
        return this.activeBits & ~this.suppressedBits;
    }

    public final void setGameActionMapper(GameKeyMapper mapper) {
        this.gameActionMapper = mapper;
    }

    public final void disableRepeat() {
        this.setRepeatTiming(0, 0, 0);
    }

    public final void setRepeatTiming(int initialDelay,
                                      int baseInterval,
                                      int minInterval) {
        this.repeatDelay = initialDelay;
        this.repeatInterval = baseInterval;
        // A fixed step of -1 shortens each successive repeat interval by 1 ms, down to
        // minInterval. Times are in milliseconds because they are added to
        // System.currentTimeMillis.
        this.repeatStep = -1;
        this.repeatMinInterval = minInterval;
        this.nextRepeatInterval = baseInterval;
    }

    public final boolean hasNoRepeat() {
        // Repeat counts as off only when both the delay and the interval are non-positive.
        boolean off = this.repeatDelay <= 0 && this.repeatInterval <= 0;

        return off;
    }

    public final void press(int keyCode, boolean suppress) {
        int mask = KeyStateTracker.gameKeyToBit(keyCode);
        int actionMask = KeyStateTracker.gameActionToBit(keyCode, this.gameActionMapper);

        if (mask == 0) {
            // A direct key bit wins; the game action is used only when the key code has no bit of
            // its own.
            mask = actionMask;
        }

        if (!this.exclusiveMode) {
            // 12 is up|down (4|8) and 3 is left|right (1|2). A horizontal press is dropped while a
            // vertical key is held, and the reverse.
            if (this.isDown(12)
                    && (mask == 1 || mask == 2)) {
                return;
            }

            if (this.isDown(3)
                    && (mask == 4 || mask == 8)) {
                return;
            }
        }

        // A code that maps to nothing gives mask 0 and clears the active key.
        this.activeBits = mask;
        this.newlyPressedBits |= mask;
        this.pressedBits |= mask;
        // A suppressed key stays down but counts as neither pressed nor repeating until released.
        if (suppress) {
            this.suppressedBits |= mask;
        }

        int initialDelay = 0;

        if (mask != 0) {
            if ((mask & this.repeatableBits) != 0) {
                if ((mask & this.suppressedBits) == 0) {
                    initialDelay = this.repeatDelay;
                }
            }
        }

        // The repeat schedule restarts only for a repeatable, unsuppressed key with a nonzero
        // delay; otherwise the previous nextRepeatTime is kept.
        if (initialDelay != 0) {
            this.nextRepeatTime = System.currentTimeMillis()
                    + initialDelay;
            this.nextRepeatInterval = this.repeatInterval;
        }

        // A fresh press starts with no repeats counted, so wasPressed sees it only through
        // newlyPressedBits.
        this.repeatCount = 0;
    }

    public final void markReleased(int keyCode, boolean suppressed) {
        int mask = KeyStateTracker.gameKeyToBit(keyCode);
        int actionMask = KeyStateTracker.gameActionToBit(keyCode, this.gameActionMapper);

        if (mask == 0) {
            mask = actionMask;
        }

        // Codes that map to no bit are ignored.
        if (mask != 0) {
            this.releasedBits |= mask;
        }
    }

    private static int gameActionToBit(int keyCode, GameKeyMapper mapper) {
        if (mapper != null) {
            int action = mapper.getGameAction(keyCode);

            // Action codes follow the Canvas numbering: LEFT, RIGHT, UP and DOWN map to 1, 2, 4
            // and 8, FIRE to 16, and GAME_A to GAME_D to 32 through 256.
            switch (action) {
                case 2:
                    return 1;

                case 5:
                    return 2;

                case 1:
                    return 4;

                case 6:
                    return 8;

                case 8:
                    return 16;

                case 9:
                    return 32;

                case 10:
                    return 64;

                case 11:
                    return 128;

                case 12:
                    return 256;

                default:
                    return 0;
            }
        }

        return 0;
    }

    private static int gameKeyToBit(int keyCode) {
        // '0' to '9' (48 to 57) map to ascending bits 512 to 262144, '#' to 524288 and '*' to
        // 1048576.
        switch (keyCode) {
            case 48:
                return 512;

            case 49:
                return 1024;

            case 50:
                return 2048;

            case 51:
                return 4096;

            case 52:
                return 8192;

            case 53:
                return 16384;

            case 54:
                return 32768;

            case 55:
                return 65536;

            case 56:
                return 131072;

            case 57:
                return 262144;

            case 35:
                return 524288;

            case 42:
                return 1048576;

            default:
                // The special codes are static fields that are not final, so they cannot be case
                // labels and are compared one by one.
                if (keyCode == KeyStateTracker.keyLeftSoft) {
                    return 2097152;
                }

                if (keyCode == KeyStateTracker.keyMenu) {
                    return 4194304;
                }

                if (keyCode == KeyStateTracker.keyRightSoft) {
                    return 8388608;
                }

                if (keyCode == KeyStateTracker.keyBack) {
                    return 16777216;
                }

                if (keyCode == KeyStateTracker.keyClear) {
                    return 33554432;
                }

                if (keyCode == KeyStateTracker.keyStar) {
                    return 67108864;
                }

                if (keyCode == KeyStateTracker.keyPound) {
                    return 134217728;
                }

                if (keyCode == KeyStateTracker.keyCall) {
                    return 268435456;
                }

                if (keyCode == KeyStateTracker.keyEnd) {
                    return 536870912;
                }

                if (keyCode == KeyStateTracker.keyMenuExtra) {
                    return 1073741824;
                }

                return 0;
        }
    }

    /**
     * Only the source is locked. Repeat timing, repeatableBits and exclusiveMode are not copied,
     * so the target keeps its own.
     */
    public final synchronized void copyTo(KeyStateTracker target) {
        int tempPressed = this.pressedBits;
        int tempNewlyPressed = this.newlyPressedBits;
        int tempReleased = this.releasedBits;
        int tempSuppressed = this.suppressedBits;
        int tempActive = this.activeBits;
        int tempRepeatCount = this.repeatCount;
        GameKeyMapper tempMapper = this.gameActionMapper;

        target.pressedBits = tempPressed;
        target.newlyPressedBits = tempNewlyPressed;
        target.releasedBits = tempReleased;
        target.suppressedBits = tempSuppressed;
        target.activeBits = tempActive;
        target.repeatCount = tempRepeatCount;
        target.gameActionMapper = tempMapper;
    }
}
