/*
 * Builds a full-screen page from a stretched background, a spinning animation above the centre and
 * a label just below it, and registers one command whose selection calls the callback. The spinner
 * is kept in a field only so that dispose can stop it after the base class has released the page.
 */
package unnamed;

/**
 * Wait page: the spinner and a text, with Cancel, which reports dialog 0 to the callback.
 */
final class LoadingScreen extends ScrollView {
    private final DialogListener callback;
    private final String text;
    private AnimatedSprite spinner;

    LoadingScreen(DialogListener callback, String text, BaseScreen screen) {
        super(screen, (byte) 0);
        this.callback = callback;
        this.text = text;
        hasPendingAction = true;
    }

    protected final void buildLayout() {
        StretchBitmapSprite background = new StretchBitmapSprite(owner, ResourceRegistry.getResource("BlueBackground"));
        background.setSize(owner.width, owner.height);
        addChild(background);
        spinner = new AnimatedSprite(owner, "/loadSmall.png", 12, 1000);
        // Positions are in 1/256-pixel units, so -20 << 8 puts the spinner 20 pixels above the
        // label's 5-pixel offset.
        spinner.setPosition(0, -20 << 8);
        addChild(spinner);
        ScrollingLabel label = new ScrollingLabel(owner, text, TextStyles.boldSmallFont, 0xFFFFFF);
        label.setFlags(17);
        label.setPosition(0, 5 << 8);
        addChild(label);
    }

    public final void handleKey(KeyStateTracker keys) {
    }

    protected final void visit(CommandDispatcher dispatcher) {
        dispatcher.addCommand(0, Localization.getString(70), 3, 0, this);
    }

    public final void onSelect(CommandDispatcher dispatcher, int commandId) {
        if (commandId == 0) {
            // Command 0 is the only one this page registers; the callback gets 0 for all three
            // arguments.
            callback.onDialogResult(0, 0, 0);
        }
    }

    public final void dispose() {
        super.dispose();
        // Null when dispose runs on a page whose layout was never built.
        if (spinner != null) {
            spinner.stop();
        }
    }
}
