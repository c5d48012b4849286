package unnamed;

/**
 * Stored string in slot 12 whose default is the empty string.
 */
final class HeaderCommand extends StoredValue {
    public HeaderCommand(SettingsStore store) {
        super(store, 12);
    }

    public final String defaultValue() {
        return "";
    }
}
