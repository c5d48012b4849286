/*
 * A one-value tween that moves the owner ScrollView vertically, keeping its x, and clears the
 * view's current animation when reset.
 */
package unnamed;

final class PrimaryValueTask extends IntArrayTween {

    private final ScrollView owner;

    PrimaryValueTask(ScrollView owner, BaseScreen screen, int from, int to, int duration) {
        super(screen, from, to, duration, 1,(byte) 0);

        this.owner = owner;
    }


    public final void update() {
        owner.setPosition(owner.x, super.pixels[0]);
    }

    public final void reset() {
        owner.currentAnimation = null;
        owner.resetAnimation();
    }
}
