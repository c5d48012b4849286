/*
 * Each setFocused call runs the MenuItem focus handling first, then calls onFocusGained or
 * onFocusLost, even when focus did not change.
 */
package unnamed;

abstract class ActivatableItem extends MenuItem {
  public ActivatableItem(BaseScreen screen) {
    super(screen);
  }
  
  public abstract void onFocusGained();
  
  public abstract void onFocusLost();
  
  @Override
  public final void setFocused(boolean isFocused) {
    super.setFocused(isFocused);
    if(isFocused) {
      onFocusGained();
    } else {
      onFocusLost();
    }
  }
}
