/*
 * A menu item that opens a hidden carousel of entries inside a frame drawn above it. State 2 means
 * closed and state 1 means open. Command 0 opens it, and while it is open keys go to the carousel.
 * Command 1 closes it, and command 2 closes it and hands the carousel's current item to the
 * owner's setScreen. Each state change calls hide then show, so the commands for the new state
 * replace the old ones.
 */
package unnamed;

public final class DialogItem extends MenuItem {
  public CarouselView content;
  
  private StretchBitmapSprite frame;
  public ScreenHost owner3;
  private int state;
  
  private int top;
  private int offsetY;
  private int buttonHeight;
  
  public DialogItem(BaseScreen screen, ScreenHost owner, int w) {
    this(screen, owner, new StretchBitmapSprite(screen, ResourceRegistry.getResource("DialogFrame")), w);
  }
  
  private DialogItem(BaseScreen screen, ScreenHost owner, StretchBitmapSprite dialogBg, int w) {
    super(screen);
    owner3 = owner;
    state = 2;
    top = w;
    offsetY = 67;
    buttonHeight = owner3.getWidthHint();
    frame = dialogBg;
    frame.setSize(top + 20, 87);
    frame.setFlags(17);
    // The frame is placed above the item by 67 plus the owner's height hint, shifted by 8, e.g. a
    // hint of 20 gives -87 << 8 = -22272.
    frame.setPosition(0, -(67 + buttonHeight) << 8);
    frame.setVisible(false);
    super.addChild(frame);
    content = new CarouselView(screen, screen.affectorManager, w);
    content.root.setVisible(false);
    content.carousel.wrapAround = false;
    super.addChild(content.root);
    setSize(top, buttonHeight);
    super.addChild(owner3.getFocusedItem());
  }
  
  /**
   * Closes an open dialog, hides the carousel and frame, tells the owner, and re-registers
   * commands so only command 0 remains; it does nothing when the dialog is already closed.
   */
  private void resetState() {
    if(state == 1) {
      content.root.setVisible(false);
      frame.setVisible(false);
      owner3.onHide2();
      state = 2;
      hide();
      show();
    }
  }
  
  @Override
  public final boolean handleKey(KeyStateTracker keys) {
    // While the dialog is open, keys go to the carousel and true is returned; while it is closed,
    // false is returned.
    if(state == 1) {
      content.carousel.handleInput(keys);
      return true;
    }
    return false;
  }
  
  @Override
  public final boolean isFocusable() {
    return true;
  }
  
  /**
   * Adds a list item.
   * 
   * @param obj The item to be added.
   */
  public final void addItem(ListEntry obj) {
    content.carousel.addItem(obj);
  }
  
  @Override
  public final void setFocused(boolean z) {
    owner3.setFocus(z);
    super.setFocused(z);
  }
  
  @Override
  public final void show() {
    // The registered flag stops commands from being added twice; hide clears it, which is why
    // state changes call hide before show.
    if(!registered) {
      if(state == 1) {
        owner.getDispatcher().addCommand(2, Localization.getString(81), 8, 0, this);
        owner.getDispatcher().addCommand(1, Localization.getString(69), 2, 1, this);
      } else {
        owner.getDispatcher().addCommand(0, Localization.getString(81), 8, 0, this);
      }
      registered = true;
    }
  }
  
  @Override
  public final void onSelect(CommandDispatcher dispatcher, int commandID) {
    switch(commandID) {
    // Command 0 opens a closed dialog; after state becomes 1, the hide/show pair registers
    // commands 2 and 1 in its place.
    case 0:
      if(state == 2) {
        DialogItem dialog = this;
        if(dialog.state == 2) {
          dialog.content.root.setVisible(true);
          // The content sits at half the frame's offset, e.g. a hint of 20 gives (-87 << 8) / 2 =
          // -11136.
          dialog.content.root.setPosition(0, (-(dialog.offsetY + dialog.buttonHeight) << 8) / 2);
          dialog.frame.setVisible(true);
          dialog.owner3.onShow();
          dialog.state = 1;
          dialog.hide();
          dialog.show();
        }
      }
      break;
    case 1:
      if(state == 1)
        resetState();
      break;
    case 2:
      if(state == 1) {
        resetState();
        owner3.setScreen(content.carousel.currentItem);
      }
      break;
    }
  }
  
  @Override
  public final void onActivated() {}
}
