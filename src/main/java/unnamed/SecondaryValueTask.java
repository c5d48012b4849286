/*
 * A one-value tween that moves the owner ScrollView horizontally, keeping its y, and clears the
 * view's current animation when reset.
 */
package unnamed;

final class SecondaryValueTask extends IntArrayTween {

    private final ScrollView owner;

    SecondaryValueTask(ScrollView owner, BaseScreen screen, int from, int to, int duration) {
        super(screen, from, to, duration, 1, (byte)0);

        this.owner = owner;
    }


    public final void update() {
        owner.setPosition(pixels[0], owner.y);
    }

    public final void reset() {
        owner.currentAnimation = null;
        owner.resetAnimation();
    }
}
