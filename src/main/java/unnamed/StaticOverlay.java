package unnamed;

/**
 * Boolean settings entry whose computed value is always true.
 */
final class StaticOverlay extends BoolRecord
{
    public StaticOverlay(SettingsStore store)
    {
        super(store, 6);
    }

    public final boolean computeValue()
    {
        return true;
    }
}
