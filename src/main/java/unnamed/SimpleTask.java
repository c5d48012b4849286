/*
 * An interval with no per-tick work that, once reset, clears the owner ScrollView's current
 * animation.
 */
package unnamed;

final class SimpleTask extends IntervalTask {

    private final ScrollView owner;

    SimpleTask(ScrollView owner, BaseScreen p0, int timeBase) {
        super(p0, 0, timeBase);

        this.owner = owner;
    }


    public final void update() {
    }

    public final void reset() {
        owner.currentAnimation = null;
        owner.resetAnimation();
    }
}
