/*
 * String setting stored as record 10, defaulting to an empty string.
 */
package unnamed;

final class EmptyStringRecord extends StoredValue
{
    public EmptyStringRecord(SettingsStore store)
    {
        super(store, 10);
    }
    
    public final String defaultValue()
    {
        return "";
    }
}
