package unnamed;

/**
 * Steps an AnimatedSprite to its next frame once per interval, wrapping after the last.
 */
final class SpriteFrameTask extends IntervalTask {
    private final AnimatedSprite animation;

    SpriteFrameTask(AnimatedSprite animation, BaseScreen screen, int interval) {
        super(screen, interval);
        this.animation = animation;
    }

    public final void update() {
        animation.currentFrame = (animation.currentFrame + 1) % animation.frameCount;
        animation.sprite.setFrameIndex(animation.currentFrame);
        if (animation.fadeFilter != null) {
            animation.fadeFilter.setImage(animation.sprite.getCurrentImage());
        }
    }
}
