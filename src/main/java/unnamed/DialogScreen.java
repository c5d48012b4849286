/*
 * Builds a gray shade layer under a label showing string 14, and offers one command labelled with
 * string 70. Choosing that command (id 0) calls onDialogResult(0, 1, 0) on the listener. Key input
 * is ignored.
 */
package unnamed;

/**
 * Modal dialog over the idle item while the feed is being updated. Cancel reports source 1 to the
 * listener.
 */
final class DialogScreen extends BaseScene {
    private final DialogListener listener;
    private ScrollingLabel label;

    DialogScreen(DialogListener listener, BaseScreen owner, GameItem host) {
        super(owner, host);
        this.listener = listener;
        enabled = true;
        setScrollable(false);
        hasPendingAction = true;
    }

    protected final void buildLayout() {
        addChild(new GrayShaderLayer(owner));
        label = new ScrollingLabel(owner, Localization.getString(14), TextStyles.boldSmallFont, 0xFFFFFF);
        addChild(label);
    }

    protected final void onLayoutComplete() {
        // Sets the label text again once layout is done, with the same string that was used at
        // construction.
        label.setText(Localization.getString(14));
    }

    public final void handleKey(KeyStateTracker keys) {
    }

    protected final void visit(CommandDispatcher dispatcher) {
        dispatcher.addCommand(0, Localization.getString(70), 3, 0, this);
    }

    public final void onSelect(CommandDispatcher dispatcher, int commandId) {
        if (commandId == 0) {
            // Only command 0 exists; any other id is ignored.
            listener.onDialogResult(0, 1, 0);
        }
    }

    protected final void onStateChanged(int state) {
    }
}
