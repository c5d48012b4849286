package unnamed;

/**
 * x2 and y2 hold the top-left corner in whole screen pixels, recomputed by adjustToCamera from
 * fixed-point positions with 8 fractional bits.
 */
public abstract class Actor extends LayoutNode {
    public int x2;
    public int y2;
    private int flags;
    private int frameIndex;
    private int[] frames;

    public Actor(BaseScreen world) {
        super(world);
        // Default 3 sets bits 0x1 and 0x2, so the anchor starts centred on both axes.
        this.flags = 3;
    }

    /**
     * Nodes pinned in the tree are placed relative to the owner offset and ignore view
     * scrolling. All others scroll with the view around its centre.
     */
    public final void adjustToCamera(ViewState view) {
        if(this.isPinnedInTree()) {
            this.x2 = (this.getAbsoluteX() >> 8) + ((BaseScreen)this.owner).originX - this.getAnchorX();
            this.y2 = (this.getAbsoluteY() >> 8) + ((BaseScreen)this.owner).originY - this.getAnchorY();
        }
        else {
            this.x2 = (this.getAbsoluteX() - view.scrollX >> 8) + view.centerX - this.getAnchorX();
            this.y2 = (this.getAbsoluteY() - view.scrollY >> 8) + view.centerY - this.getAnchorY();
        }
    }

    public final void setFlags(final int flags) {
        this.flags = flags;
        this.owner.requestRedraw();
    }

    /**
     * Bit 0x1 (centre) wins over 0x8 (far edge). With neither bit set the anchor is the left edge.
     */
    public final int getAnchorX() {
        if((this.flags & 0x1) != 0x0) {
            return this.getWidth() >> 1;
        }
        if((this.flags & 0x8) != 0x0) {
            return this.getWidth();
        }
        return 0;
    }

    public final int getAnchorY() {
        if((this.flags & 0x2) != 0x0) {
            return this.getHeight() >> 1;
        }
        if((this.flags & 0x20) != 0x0) {
            return this.getHeight();
        }
        return 0;
    }

    /**
     * Uses x2 and y2 from the last adjustToCamera call, so call that first.
     */
    public final boolean isOnScreen() {
        return this.x2 < this.owner.width && this.y2 < ((BaseScreen)this.owner).height && this.x2 + this.getWidth() >= 0 && this.y2 + this.getHeight() >= 0;
    }

    /**
     * Only valid after setFrameCount, and frameIndex must stay below that count.
     */
    public final int getFrame() {
        return this.frames[this.frameIndex];
    }

    public final void setFrameCount(final int n) {
        final int[] frames = new int[n];
        for(int i = 0; i < n; ++i) {
            frames[i] = i;
        }
        this.frames = frames;
        this.frameIndex = 0;
        this.owner.requestRedraw();
    }

    public final void setFrameIndex(final int frameIndex) {
        if(this.frameIndex != frameIndex) {
            this.frameIndex = frameIndex;
            this.owner.requestRedraw();
        }
    }
}
