/*
 * Declares one refresh method with no arguments and no result.
 */
package unnamed;

public interface LocaleListener {
  public abstract void refresh();
}
