/*
 * A scroll view that draws nothing and ignores keys, selection and dispatcher visits. Its
 * constructor only marks it enabled with a pending action and animation type 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class NoOpLayer extends ScrollView {
    public NoOpLayer(BaseScreen owner) {
        super(owner, (byte) 0);
        this.hasPendingAction = true;
        this.enabled = true;
        this.animationType = 0;
    }

    public final void buildLayout() {
    }

    public final void handleKey(KeyStateTracker key) {
    }

    public final void paint(Graphics g) {
    }

    protected final void visit(CommandDispatcher visitor) {
    }

    public final void onSelect(CommandDispatcher selectable, int x) {
    }
}
