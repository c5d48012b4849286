package unnamed;

/**
 * Receives MenuModel add and remove events, and key input together with the model.
 */
public interface SelectionListener {
  void onAdd(MenuModel menu);
  
  void onRemove(MenuModel menu);
  
  boolean handleKey(KeyStateTracker keys, MenuModel dataModel);
}
