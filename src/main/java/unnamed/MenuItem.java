/*
 * A base for list entries that carry one command. While the entry is focused and its text is
 * non-empty, show registers command 1 with that text on the owner's dispatcher, and hide removes
 * it. Choosing command 1 from that dispatcher calls onActivated. setText re-registers under focus,
 * so the command label follows the text.
 */
package unnamed;

public abstract class MenuItem extends ComponentGroup implements ListEntry, CommandHandler {
  public int height;
  public int width;
  
  public String text = "";
  public int position = Integer.MIN_VALUE;
  
  private boolean focused = false;
  private int priority = 8;
  
  public boolean registered = false;
  
  public MenuItem(BaseScreen screen) {
    super(screen);
  }
  
  public final void setSize(int w, int h) {
    height = h;
    width = w;
  }
  
  /**
   * Returns the height given to setSize, e.g. setSize(240, 30) gives 30.
   */
  public final int getWidthHint() {
    return height;
  }
  
  protected abstract void onActivated();
  
  public void setFocused(boolean isFocused) {
    // The old value is compared with the newly assigned one, so show or hide runs only on a real
    // change.
    if(focused != (focused = isFocused)) {
      if(focused) {
        show();
      } else {
        hide();
      }
    }
  }
  
  public final int getPosition() {
    return position;
  }
  
  public final void setText(String string) {
    text = string;
    if(focused) {
      hide();
      show();
    }
  }
  
  public final boolean hasText() {
    if(text == null || text.length() <= 0)
      return false;
    return true;
  }
  
  @Override
  public final ComponentGroup asElement() {
    return this;
  }
  
  public void show() {
    // registered prevents the same command from being added twice, and hide resets it.
    if(focused && text != null && text.length() > 0 && !registered) {
      owner.getDispatcher().addCommand(1, text, priority, 0, this);
      registered = true;
    }
  }
  
  public final void hide() {
    owner.getDispatcher().removeListener(this);
    registered = false;
  }
  
  public void onSelect(CommandDispatcher dispatcher, int commandID) {
    // Commands from any other dispatcher are ignored.
    if(dispatcher == owner.getDispatcher()) {
      switch(commandID) {
      case 1:
        onActivated();
        break;
      }
    }
  }
}
