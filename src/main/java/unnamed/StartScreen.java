/*
 * Blank scroll view: it fills the whole screen with a single rectangle and ignores keys and
 * commands. Its constructor sets animation type 0 and marks an action as pending.
 */
package unnamed;

public final class StartScreen extends ScrollView {
  public StartScreen(BaseScreen context) {
    super(context, (byte) 0);
    animationType = 0;
    hasPendingAction = true;
  }

  public final void buildLayout() {
    addChild(new FilledRect(owner, 0, owner.width, owner.height));
  }

  public final void handleKey(KeyStateTracker input) {
  }

  protected final void visit(CommandDispatcher commander) {
  }

  public final void onSelect(CommandDispatcher commander, int commandId) {
  }
}
