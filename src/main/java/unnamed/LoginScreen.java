/*
 * A screen that lists labelled options as radio buttons and reports the chosen option's value.
 * Call addOption and setSelectedValue before buildLayout, because buildLayout reads them once to
 * build a background, an icon, a title and a Carousel of RadioButtons. Choosing a button passes
 * this screen's id and that button's value to the listener. Command 0 calls callback.onBack. visit
 * registers that command and fires select on the list, and accept fires cancel.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class LoginScreen extends ScrollView implements IntListener  {
  private static final BitmapFont TITLE_FONT = TextStyles.boldMediumFont;
  
  private int index;
  private String title;
  
  private StringList options;
  private Vector values;
  private Hashtable itemValues;
  
  private OptionListener listener;
  private BackHandler callback;
  
  private int selectedValue;
  private Carousel list;
  
  public LoginScreen(int id, String title, OptionListener listener, BackHandler callback, BaseScreen screen) {
    super(screen, (byte)0);
    this.index = id;
    this.title = title;
    options = null;
    values = null;
    this.listener = listener;
    this.callback = callback;
    selectedValue = 0;
    options = new StringList();
    values = new Vector();
    itemValues = new Hashtable();
    hasPendingAction = true;
  }
  
  /**
   * Labels and values are kept in two parallel lists at the same index, and buildLayout pairs them
   * by that index.
   */
  public final void addOption(String label, int value) {
    options.add(label);
    values.addElement(new Integer(value));
  }
  
  /**
   * Only buildLayout reads this, so calling it afterwards does not change which button is
   * selected.
   */
  public final void setSelectedValue(int value) {
    selectedValue = value;
  }
  
  public final void buildLayout() {
    StretchBitmapSprite bg = new StretchBitmapSprite(owner, ResourceRegistry.getResource("BlueBackground"));
    bg.setSize(owner.width, owner.height);
    super.addChild(bg);
    BitmapSprite iconSprite = new BitmapSprite(owner, UrlResource.loadImage("/login_settings_icon.png"));
    LayoutNode node = iconSprite;
    iconSprite.setFlags(20);
    // Positions are in 1/256 pixel. -30720 is -120 pixels, and the shift applies to (top - 2).
    node.setPosition(-30720, owner.top - 2 << 8);
    super.addChild(node);
    ScrollingLabel label = new ScrollingLabel(owner, title, TITLE_FONT, 16777215);
    node = label;
    label.setFlags(20);
    super.addChild(node);
    // These margins are -65 << 8 and -121 << 8.
    node.setMargins(-16640, -30976);
    list = new Carousel(owner, getAffectors());
    list.rootGroup.setMargins(0, -15360);
    super.addChild(list.rootGroup);
    // itemValues maps each button back to its Integer value so onItemSelected can look it up.
    for(int i = 0; i < options.items.size(); i++) {
      RadioButton button = new RadioButton(owner, options.get(i), 16777215, this, (byte)0);
      list.addItem(button);
      itemValues.put(button, values.elementAt(i));
      // selectItem is called for every button whose value matches; with no match it is never
      // called, and the carousel keeps its own initial selection.
      if(((Integer)values.elementAt(i)).intValue() == selectedValue) {
        list.selectItem(button);
      }
    }
  }
  
  @Override
  public final void handleKey(KeyStateTracker keys) {
    list.handleInput(keys);
  }
  
  @Override
  protected final void visit(CommandDispatcher dispatcher) {
    // Command 0 is labelled with localized string 69 and leads to onBack in onSelect.
    dispatcher.addCommand(0, Localization.getString(69), 2, 0, this);
    if(list != null) {
      list.fireSelect();
    }
  }
  
  @Override
  protected final void accept(CommandDispatcher dispatcher) {
    super.accept(dispatcher);
    if(list != null) {
      list.fireCancel();
    }
  }
  
  @Override
  public final void onSelect(CommandDispatcher dispatcher, int commandID) {
    switch(commandID) {
    case 0:
      callback.onBack();
    }
  }
  
  @Override
  public final void onItemSelected(ListEntry item) {
    if(listener != null) {
      // An item that was not added by buildLayout is not in the table, so null is passed on as the
      // value.
      listener.onSettingChanged(index, (Integer)itemValues.get(item));
    }
  }
  
  
}
