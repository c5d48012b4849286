package unnamed;

/**
 * A stored string value whose default is empty.
 */
final class ImageCommand extends StoredValue {

    /**
     * Creates the stored value.
     *
     * @param store the settings store used to place the record.
     */
    public ImageCommand(SettingsStore store) {
        super(store, 2);
    }

    /**
     * Gets the default value.
     *
     * @return an empty string.
     */
    public final String defaultValue() {
        // Used whenever no other value is stored. It matches the empty string getString returns
        // for an unknown id.
        return "";
    }
}
