package unnamed;

/**
 * Stored string in slot 8 whose default is the empty string.
 */
final class EmptyItem extends StoredValue {
    public EmptyItem(SettingsStore store) {
        super(store, 8);
    }

    public final String defaultValue() {
        return "";
    }
}
