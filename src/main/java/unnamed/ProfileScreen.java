package unnamed;

/**
 * An empty page, built once at start. PageController offers no popups or update prompts while it
 * is the current page.
 */
public final class ProfileScreen extends ScrollView {
    public ProfileScreen(BaseScreen screen) {
        super(screen, (byte) 0);
        animationType = 0;
        hasPendingAction = true;
    }

    protected final void buildLayout() {
        addChild(new FilledRect(owner, 0, owner.width, owner.height));
    }

    public final void handleKey(KeyStateTracker keys) {
    }

    protected final void visit(CommandDispatcher dispatcher) {
    }

    public final void onSelect(CommandDispatcher dispatcher, int commandId) {
    }
}
