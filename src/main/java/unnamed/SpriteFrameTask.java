package unnamed;

/**
 * Steps an AnimatedSprite to its next frame once per interval, wrapping after the last.
 */
final class SpriteFrameTask extends IntervalTask {
    private final AnimatedSprite sprite;

    SpriteFrameTask(AnimatedSprite sprite, BaseScreen screen, int interval) {
        super(screen, interval);
        this.sprite = sprite;
    }

    public final void update() {
        AnimatedSprite s = sprite;
        s.currentFrame = (s.currentFrame + 1) % s.frameCount;
        s.sprite.setFrameIndex(s.currentFrame);
        if (s.fadeFilter != null) {
            s.fadeFilter.setImage(s.sprite.getCurrentImage());
        }
    }
}
