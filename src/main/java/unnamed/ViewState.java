/*
 * Holds view state read by Actor.adjustToCamera. scrollX and scrollY, in 8-bit fixed point, are
 * subtracted from actor positions, and centerX and centerY are whole-pixel screen offsets added
 * afterwards.
 */
package unnamed;

public final class ViewState
{
    public int scrollX;
    public int scrollY;
    public int cursorX;
    public int cursorY;
    public int originX;
    public int originY;
    public int zoomShift;
    public int zoomSize;
    int centerX;
    int centerY;
    public int maxX;
    public int maxY;
    public int minX;
    public int minY;
    public long lastUpdate;
    public BaseScreen world;

    public ViewState(final BaseScreen world) {
        this.world = world;
        this.zoomSize = 64;
        this.zoomShift = 4;
        this.setCenter(world.width >> 1, world.height >> 1);
        // Bounds start inverted, with each maximum below its minimum, so they describe an empty
        // extent.
        this.maxX = Integer.MIN_VALUE;
        this.maxY = Integer.MIN_VALUE;
        this.minX = Integer.MAX_VALUE;
        this.minY = Integer.MAX_VALUE;
        this.lastUpdate = 0L;
    }

    public final void setCenter(final int centerX, final int centerY) {
        this.centerX = centerX;
        this.centerY = centerY;
    }

    /**
     * Sets origin, scroll and cursor Y to one value and all three X values to 0.
     */
    public final void reset(final int centerOrigin) {
        this.originY = centerOrigin;
        this.scrollY = centerOrigin;
        this.cursorY = centerOrigin;
        this.originX = 0;
        this.scrollX = 0;
        this.cursorX = 0;
    }

    public final void setOrigin(final int originX, final int originY) {
        this.originX = originX;
        this.originY = originY;
    }

    /**
     * Leaves every field at zero and world null.
     */
    public ViewState() {
    }
}
