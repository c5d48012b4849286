/*
 * Tracks whether the item is shown, meaning visible in the tree and not hidden. Any pending task
 * is cancelled on each status change, and a new ClearTask is queued on the owner's affector
 * manager each time the item becomes shown.
 */
package unnamed;

public abstract class SelectableItem extends MenuItem {
  // 0 while visible and not hidden, else 1 if checked, else 2
  private int state;
  private boolean checked;
  
  /**
   * Changing hidden alone does not update the status until updateState runs.
   */
  public boolean hidden;
  TimedTask handle;
  
  public SelectableItem(BaseScreen screen) {
    super(screen);
  }
  
  @Override
  public final void setVisible(boolean flag) {
    super.setVisible(flag);
    updateState();
  }
  
  public final void setChecked(boolean value) {
    checked = value;
    updateState();
  }
  
  public final void updateState() {
    int status = (isVisibleInTree() && !hidden) ? 0 : (checked ? 1 : 2);
    // Calls with an unchanged status return early, so the pending task is left as it is.
    if(status == state) {
      return;
    }
    state = status;
    if(handle != null) {
      handle.finished = true;
      handle.cancelled = true;
      handle = null;
    }
    if(status == 0) {
      handle = owner.affectorManager.add(new ClearTask(this, owner));
    }
  }
}
