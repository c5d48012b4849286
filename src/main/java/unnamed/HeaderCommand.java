package unnamed;

/**
 * Stored locale in slot 12; its default, two spaces, stands for the phone's language.
 */
final class HeaderCommand extends StoredValue {
    public HeaderCommand(SettingsStore store) {
        super(store, 12);
    }

    public final String defaultValue() {
        return "  ";
    }
}
