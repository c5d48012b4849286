/*
 * Integer setting whose default comes from an application property named by the given key. It
 * falls back to a fixed number when the property is absent, empty or not a valid integer, and
 * every value is accepted as valid.
 */
package unnamed;

/**
 * Persistent counter that reads its default value from MIDlet properties.
 */
public final class NumericAttribute extends PersistentCounter
{
    private String source;
    private int fallback;

    public NumericAttribute(ComponentBase store, int id, String propertyKey, int defaultValue)
    {
        super(store, id);
        this.source = null;
        this.fallback = 0;

        source = propertyKey;
        fallback = defaultValue;
        // Must run after source and fallback are set, since resetting reads getDefaultValue.
        resetToDefault();
    }

    public final int getDefaultValue()
    {
        if (source != null)
        {
            String value = MidletHolder.getAppProperty(source);

            // Example: a property of 12 gives 12, while an empty string or abc gives the fallback.
            if (value != null && value.length() > 0)
            {
                try
                {
                    return Integer.parseInt(value);
                }
                catch (Exception e) {}
            }
        }

        return fallback;
    }

    public final boolean isValid(int value)
    {
        return true;
    }

    public final String toString()
    {
        StringBuffer buff = new StringBuffer().append(source).append(": ").append(getValue());
        return buff.toString();
    }
}
