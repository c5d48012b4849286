/*
 * Dialog layer with a gray backdrop, a title and a subtitle clipped to 200, both text lines looked
 * up from localized string keys, plus commands chosen by menuState. visit registers those commands
 * with the dispatcher, and onSelect turns the chosen command into a result code passed with
 * dialogId to the listener. buildLayout must run before onLayoutComplete, since the latter uses
 * the labels the former creates.
 */
package unnamed;

public final class MenuScreen extends ScrollView
{
    private GrayShaderLayer            backdrop;
    private ScrollingLabel     titleLabel     = null;
    private ScrollingLabel     subtitleLabel  = null;

    private int                        menuState   = 0;
    private int                        dialogId;
    private int                        titleKey;
    private int                        subtitleKey;
    private DialogListener        callback;
    
    public MenuScreen(
        int menuState, int dialogId, DialogListener callback,
        int titleIndex, int subtitleIndex, BaseScreen parent)
    {
        super(parent, (byte) 0);
        this.menuState    = menuState;
        this.dialogId  = dialogId;
        this.callback     = callback;
        this.subtitleKey  = subtitleIndex;
        this.titleKey     = titleIndex;
        this.enabled      = true;
        this.setScrollable(false);
        this.hasPendingAction = true;
    }
    
    public final void buildLayout()
    {
        this.backdrop =
            new GrayShaderLayer(
                this.owner
                );
        this.addChild(this.backdrop);
    
        this.titleLabel =
            new ScrollingLabel(
                this.owner, Localization.getString(this.titleKey),
                TextStyles.boldSmallFont, 0xFFFFFF
                );
        this.titleLabel.setPosition(0, -30 << 8);
        this.addChild(this.titleLabel);
        
        this.subtitleLabel =
            new ScrollingLabel(
                this.owner, Localization.getString(this.subtitleKey),
                TextStyles.plainSmallFont, 0xFFFFFF
                );
        this.subtitleLabel.setFlags(17);
        // The subtitle sits half of (title height + 20) below the title, in fixed point: with y =
        // -30 << 8 = -7680 and a 14-unit title it lands at -7680 + (34 << 8) / 2 = -3328.
        this.subtitleLabel.setPosition(0,
            this.titleLabel.y + ((this.titleLabel.getTextHeight() + 20) << 8) / 2);
        this.subtitleLabel.setClipWidth(200);
        this.addChild(this.subtitleLabel);
    }

    protected final void onLayoutComplete()
    {
        // Looks both strings up again, so the text follows the current localization after layout.
        this.titleLabel.setText(Localization.getString(this.titleKey));
        this.subtitleLabel.setText(Localization.getString(this.subtitleKey));
    }
    
    public final void handleKey(KeyStateTracker event)
    {
    }
    
    protected final void visit(CommandDispatcher sink)
    {
        // State 0 offers one command (id 0), state 1 offers ids 1 and 2, and any other state adds
        // none.
        switch (this.menuState)
        {
            case 0:
                sink.addCommand(0, Localization.getString(79), 4, 0, this);
                break;
            case 1:
                sink.addCommand(1, Localization.getString(85), 4, 0, this);
                sink.addCommand(2, Localization.getString(78), 3, 1, this);
                break;
            default:
                break;
        }
    }
    
    public final void onSelect(CommandDispatcher sink, int id)
    {
        // Without a listener, selections are dropped.
        if (this.callback == null)
            return;
        // Ids 0 and 1 both report 1 and id 2 reports 0, each with a third argument of 0; unknown
        // ids report nothing.
        switch (id)
        {
            case 0:
                this.callback.onDialogResult(1, this.dialogId, 0);
                break;
            case 1:
                this.callback.onDialogResult(1, this.dialogId, 0);
                break;
            case 2:
                this.callback.onDialogResult(0, this.dialogId, 0);
                break;
            default:
                break;
        }
    }
}
