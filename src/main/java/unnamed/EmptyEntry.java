/*
 * Store-backed value, built with code 13, whose default is the empty string.
 */
package unnamed;

final class EmptyEntry extends StoredValue
{
  public EmptyEntry(SettingsStore store)
  {
    super(store, 13);
  }

  public final String defaultValue()
  {
    return "";
  }
}
