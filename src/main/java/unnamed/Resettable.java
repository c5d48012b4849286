package unnamed;

/**
 * Single-method interface for objects that open the options menu.
 */
public interface Resettable {

  public abstract void showOptions();
}
