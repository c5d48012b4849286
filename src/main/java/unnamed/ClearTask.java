/*
 * A 0-to-100 tween whose update does nothing; its only effect is clearing the owner's handle when
 * reset.
 */
package unnamed;

final class ClearTask extends IntArrayTween {

    private final SelectableItem owner;

    ClearTask(SelectableItem owner, BaseScreen p0) {
        super(p0, 0, 100, 500, 5, (byte) 0);

        this.owner = owner;
    }


    public final void update() {
    }

    public final void reset() {
        owner.handle = null;
    }
}
