/*
 * Dialog scene that shows a bold line over a plain line on a gray backdrop and offers menu
 * commands whose choice is reported to a DialogListener. The first constructor takes both lines
 * from localization codes and offers two commands. The second takes caller text and offers one.
 * buildLayout creates and adds the three children. onSelect maps the chosen command to result 1 or
 * 0, tagged with the dialog's actionId.
 */
package unnamed;

public final class ProgressDialog extends BaseScene {
    /**
     * 0 for the text form and 1 for the coded form; visit picks the command set from it.
     */
    private int mode = 0;
    private GrayShaderLayer backdrop;
    /**
     * Passed as the second argument of onDialogResult so the listener can tell the forms apart: 2
     * for the text form, 3 for the coded form.
     */
    private int actionId;
    private DialogListener listener;

    private String primaryText = null;
    private String secondaryText = null;
    /**
     * -1 means no code, so buildLayout uses primaryText and secondaryText instead and
     * onLayoutComplete leaves the labels alone.
     */
    private int primaryCode = -1;
    private int secondaryCode = -1;

    private ScrollingLabel primaryLabel = null;
    private ScrollingLabel secondaryLabel = null;

    public ProgressDialog(DialogListener listener, BaseScreen owner, GameItem ui) {
        super(owner, ui);

        this.mode = 1;
        this.actionId = 3;

        this.listener = listener;

        this.primaryCode = 68;
        this.secondaryCode = 67;

        enabled = true;
        setScrollable(false);
        hasPendingAction = true;
    }

    public ProgressDialog(DialogListener listener, String primaryText, String secondaryText, BaseScreen owner, GameItem ui) {
        super(owner, ui);

        this.mode = 0;
        this.actionId = 2;

        this.listener = listener;

        this.primaryText = primaryText;
        this.secondaryText = secondaryText;

        enabled = true;
        setScrollable(false);
        hasPendingAction = true;
    }

    public final void buildLayout() {
        backdrop = new GrayShaderLayer(owner);

        if (primaryCode != -1) {
            primaryLabel = new ScrollingLabel(owner, Localization.getString(primaryCode), TextStyles.boldSmallFont, 0xFFFFFF);
        } else {
            primaryLabel = new ScrollingLabel(owner, primaryText, TextStyles.boldSmallFont, 0xFFFFFF);
        }

        primaryLabel.setPosition(0, -7680);

        primaryLabel.layout();

        if (secondaryCode != -1) {
            secondaryLabel = new ScrollingLabel(owner, Localization.getString(secondaryCode), TextStyles.plainSmallFont, 0xFFFFFF);
        } else {
            secondaryLabel = new ScrollingLabel(owner, secondaryText, TextStyles.plainSmallFont, 0xFFFFFF);
        }

        secondaryLabel.setFlags(17);
        // Because + binds tighter than <<, the gap is ((text height + 20) << 8) / 2. A 12-pixel
        // line gives 4096, which puts the second label at -7680 + 4096 = -3584.
        secondaryLabel.setPosition(0, primaryLabel.y + (primaryLabel.getTextHeight() + 20 << 8) / 2);
        secondaryLabel.setClipWidth(200);

        secondaryLabel.layout();

        addChild(backdrop);
        addChild(primaryLabel);
        addChild(secondaryLabel);
    }

    /**
     * Only code-based labels are re-read from Localization; caller text stays as set.
     */
    protected final void onLayoutComplete() {
        if (primaryCode != -1) {
            primaryLabel.setText(Localization.getString(primaryCode));
        }
        if (secondaryCode != -1) {
            secondaryLabel.setText(Localization.getString(secondaryCode));
        }
    }

    /**
     * Keys are ignored here; input reaches the dialog only through the commands added in visit.
     */
    public final void handleKey(KeyStateTracker keyStateTracker) {
    }

    protected final void visit(CommandDispatcher menu) {
        switch (mode) {
            case 0:
                menu.addCommand(0, Localization.getString(79), 4, 0, this);
                break;
            case 1:
                menu.addCommand(1, Localization.getString(85), 4, 0, this);
                menu.addCommand(2, Localization.getString(78), 3, 1, this);
                break;
        }
    }

    /**
     * Commands 0 and 1 report 1 and command 2 reports 0; with no listener nothing is reported.
     */
    public final void onSelect(CommandDispatcher menu, int action) {
        if (listener == null) {
            return;
        }
        switch (action) {
            case 0:
            case 1:
                listener.onDialogResult(1, actionId, 0);
                return;
            case 2:
                listener.onDialogResult(0, actionId, 0);
                return;
        }
    }

    protected final void onStateChanged(int newSceneId) {
    }
}
