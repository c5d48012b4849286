/*
 * A text entry row of an InputScreen, with an input frame and two arrow sprites. While its choice
 * list is open (onShow), the up arrow shows and the screen's commands are hidden; onHide2 undoes
 * both. setScreen copies the picked entry's text into the label and stores that entry's position
 * through setStaySignedIn.
 */
package unnamed;

/**
 * Menu item with an input frame and up/down arrow sprites
 * whose visibility swaps when focus changes.
 */
final class ChoiceField extends TextItem
    implements ScreenHost
{

    private StretchBitmapSprite background;

    private BitmapSprite upArrow;

    private BitmapSprite downArrow;

    private final InputScreen owner4;

    ChoiceField(InputScreen owner4, BaseScreen screen, String s, BitmapFont font, BitmapFont font1, int i) {
        super(screen, s, font, font1, 25, i);
        this.owner4 = owner4;
        // The frame is 41 high and as wide as the row, and it starts with the inactive look.
        background = new StretchBitmapSprite(owner, ResourceRegistry.getResource("TextInputInactive"));
        background.setSize(i, 41);
        background.setPositionWithPadX(0, 0, -1);
        addChild(background);
        upArrow = new BitmapSprite(owner, UrlResource.loadImage("/arrow_up.png"));
        downArrow = new BitmapSprite(owner, UrlResource.loadImage("/arrow_down.png"));
        // Both arrows share one spot, 83 pixels right and 1 pixel up in 8-bit fixed point, and
        // only one of them is visible at a time.
        upArrow.setPosition(21248, -256);
        downArrow.setPosition(21248, -256);
        upArrow.setVisible(false);
        downArrow.setVisible(true);
        addChild(upArrow);
        addChild(downArrow);
    }

    public final void setScreen(ListEntry listEntry) {
        // Entries that are not TextItems are ignored.
        if (listEntry instanceof TextItem) {
            TextItem item = (TextItem) listEntry;
            setLabel(item.textBox.getText());
            SettingsStore settingsStore = SettingsStore.openStore();
            settingsStore.setStaySignedIn(listEntry.getPosition());
        }
    }

    public final LayoutNode getFocusedItem() {
        return this;
    }

    public final void onHide2() {
        // The flag is set before refreshCommands so the refresh sees the new state.
        owner4.commandsHidden = false;
        upArrow.setVisible(false);
        downArrow.setVisible(true);
        owner4.refreshCommands();
    }

    public final void onShow() {
        owner4.commandsHidden = true;
        upArrow.setVisible(true);
        downArrow.setVisible(false);
        owner4.refreshCommands();
    }

    public final void setFocus(boolean flag) {
        background.setTemplate(ResourceRegistry.getResource(!flag ? "TextInputInactive" : "TextInputActive"));
    }
}
