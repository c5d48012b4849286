package unnamed;

/**
 * Represents a list entry.
 */
public interface ListEntry {
  /**
   * @return the space the entry takes up in the list.
   */
  int getWidthHint();
  
  /**
   * ScrollLayout casts this to LayoutNode to read its marginY.
   */
  ComponentGroup asElement();
  
  boolean isFocusable();
  
  void setFocused(boolean focused);
  
  boolean handleKey(KeyStateTracker keys);
  
  void show();
  
  void hide();
  
  boolean hasText();
  
  int getPosition();
}
