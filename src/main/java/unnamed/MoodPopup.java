/*
 * buildLayout stacks a gray shader layer, a 205 by 120 popup frame and a Carousel whose highlight
 * sprite is 185 by 27, then adds one TextItem per label id. Key input goes straight to the
 * carousel, and command visits forward select and cancel to it.
 */
package unnamed;

/**
 * Popup listing the given string ids. The chosen id goes to the listener, and command 0
 * closes the popup through closeAction.
 */
public final class MoodPopup extends ScrollView implements IntListener {
    private int[] labelIds;
    private Callback listener;
    private BackHandler closeAction;
    private GrayShaderLayer background;
    private Carousel selector;

    public MoodPopup(final int[] labelIds, final Callback listener, final BackHandler closeAction, final BaseScreen owner) {
        super(owner, (byte)0);
        this.labelIds = labelIds;
        this.listener = listener;
        this.closeAction = closeAction;
        this.enabled = true;
    }

    @Override
    public final void buildLayout() {
        this.background = new GrayShaderLayer(this.owner);
        this.addChild(this.background);
        final StretchBitmapSprite stretchBitmapSprite;
        (stretchBitmapSprite = new StretchBitmapSprite(this.owner, ResourceRegistry.getResource("Popup"))).setSize(205, 120);
        stretchBitmapSprite.setFlags(20);
        // Positions use 8 fractional bits: owner.left << 8 is the left edge in whole pixels, and
        // 5120 is 20 pixels down.
        stretchBitmapSprite.setPosition(this.owner.left << 8, 5120);
        this.addChild(stretchBitmapSprite);
        // The carousel shares this view's affectors. visit and accept skip it while it is still
        // null, as before buildLayout has run.
        this.selector = new Carousel(this.owner, this.getAffectors());
        final StretchBitmapSprite stretchBitmapSprite2;
        (stretchBitmapSprite2 = new StretchBitmapSprite(this.owner, ResourceRegistry.getResource("PopupSelector"))).setSize(185, 27);
        stretchBitmapSprite2.setFlags(6);
        // Shift binds looser than addition, so this is (left + 10) << 8; with left 5 that gives
        // 3840.
        stretchBitmapSprite2.setPosition(this.owner.left + 10 << 8, 0);
        this.selector.setTarget(stretchBitmapSprite2);
        this.selector.setFocused(true);
        // 7680 is 30 pixels, which is 10 pixels lower than the frame's 20-pixel offset.
        this.selector.rootGroup.setPosition(0, 7680);
        this.addChild(this.selector.rootGroup);
        // Each item's position is its label's string id, not its list index. onItemSelected
        // therefore passes that id to the listener.
        for(int i = 0; i < this.labelIds.length; ++i) {
            final TextItem item;
            (item = new TextItem(this.owner, Localization.getString(this.labelIds[i]), TextStyles.plainSmallFont, TextStyles.plainSmallFont, this)).position = this.labelIds[i];
            item.textBox.setFlags(6);
            item.textBox.setMargins(item.owner.left + 15 << 8, 0);
            item.hasContent = true;
            item.setText(Localization.getString(81));
            this.selector.addItem(item);
        }
        this.selector.reselectCurrent();
    }

    @Override
    public final void handleKey(final KeyStateTracker keyStateTracker) {
        this.selector.handleInput(keyStateTracker);
    }

    @Override
    protected final void visit(final CommandDispatcher commandDispatcher) {
        // Registers command 0 with string 69 on each visit, and onSelect turns that command into
        // closeAction.onBack.
        commandDispatcher.addCommand(0, Localization.getString(69), 2, 0, this);
        if(this.selector != null) {
            this.selector.fireSelect();
        }
    }

    @Override
    protected final void accept(final CommandDispatcher commandDispatcher) {
        super.accept(commandDispatcher);
        if(this.selector != null) {
            this.selector.fireCancel();
        }
    }

    @Override
    public final void onSelect(final CommandDispatcher commandDispatcher, final int n) {
        switch(n) {
            case 0: {
                this.closeAction.onBack();
                break;
            }
        }
    }

    @Override
    public final void onItemSelected(final ListEntry listEntry) {
        // The listener receives an entry of labelIds, not an index, so equal ids in the array
        // cannot be told apart.
        this.listener.onMenuSelected(listEntry.getPosition());
    }
}
