package unnamed;

/**
 * Stored string in slot 14 whose default is the empty string.
 */
final class BlankTitleItem extends StoredValue {
    public BlankTitleItem(SettingsStore store) {
        super(store, 14);
    }

    public final String defaultValue() {
        return "";
    }
}
