package unnamed;

final class SecondaryValueTask extends IntArrayTween {

    private final ScrollView owner;

    SecondaryValueTask(ScrollView owner, BaseScreen p0, int xdir, int x0, int x1) {
        super(p0, xdir, x0, x1, 1, (byte)0);

        this.owner = owner;
    }


    public final void update() {
        // Scrolls horizontally to the tweened value and keeps the owner's current y.
        owner.setPosition(pixels[0], owner.y);
    }

    public final void reset() {
        owner.currentAnimation = null;
        owner.resetAnimation();
    }
}
