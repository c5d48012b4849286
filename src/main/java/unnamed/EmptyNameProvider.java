/*
 * Stored value built with the number 3 whose default is an empty string.
 */
package unnamed;

final class EmptyNameProvider extends StoredValue
{
    public EmptyNameProvider(SettingsStore store)
    {
      super(store, 3);
    }

    @Override
    public final String defaultValue()
    {
      return "";
    }
}
