/*
 * Plays an image strip as a frame animation inside a component group. The constructor cuts the
 * loaded image into frameCount equal-width frames and splits the cycle's ticks evenly among them.
 * start rewinds to frame 0, registers a SpriteFrameTask with the owner's affector manager and adds
 * the sprite as a child; stop undoes both. setAlpha fades the sprite through an overlay filter
 * that is created lazily.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class AnimatedSprite extends ComponentGroup {

    private final Image image;

    public BitmapSprite sprite;

    int currentFrame;

    private int frameTicks;

    int frameCount;

    private IntervalTask animationTask;

    public AlphaImageBuilder fadeFilter;

    public AnimatedSprite(BaseScreen screen, String path,
                          int frameCount, int ticksPerCycle) {
        super(screen);

        this.image = UrlResource.loadImage(path);

        // frameCount must be positive because it divides the width. Leftover pixels are dropped: a
        // 102-pixel strip with 4 frames gives 25-pixel frames.
        int frameWidth = this.image.getWidth() / frameCount;

        this.sprite = new BitmapSprite(this.owner,
                this.image,
                frameWidth,
                this.image.getHeight());

        this.currentFrame = 0;
        this.frameCount = frameCount;
        // Integer division truncates: 20 ticks over 4 frames gives 5 ticks per frame, while 10
        // ticks over 4 frames gives 2.
        this.frameTicks = ticksPerCycle / this.frameCount;
    }

    public final void start() {
        this.currentFrame = 0;
        this.sprite.setFrameIndex(this.currentFrame);

        BaseScreen screen = this.owner;

        // A new task is made on each start, so its frame timing follows frameTicks as computed in
        // the constructor.
        this.animationTask = new SpriteFrameTask(this, screen, this.frameTicks);

        this.owner.affectorManager.add(this.animationTask);

        this.addChild(this.sprite);
    }

    public final void stop() {
        // The null check lets stop run before start or twice in a row; clearing the field
        // afterwards keeps a second stop from removing the task again.
        if (this.animationTask != null) {
            this.owner.affectorManager.removeTask(this.animationTask);
        }

        this.animationTask = null;
        this.removeChild(this.sprite);
    }

    /**
     * Fades the sprite through fadeFilter, which is made and set as its overlay on first use.
     */
    public final void setAlpha(int alpha) {
        if (this.fadeFilter == null) {
            this.fadeFilter = new AlphaImageBuilder();
            this.sprite.setOverlay(this.fadeFilter);
        }
        this.fadeFilter.setAlpha(alpha);
        this.owner.requestRedraw();
    }
}
