package unnamed;

/**
 * Stored int in slot 4 (the session token's expiry), default 0.
 */
final class TabZeroState extends PersistentCounter {
    public TabZeroState(SettingsStore store) {
        super(store, 4);
    }

    public final int getDefaultValue() {
        return 0;
    }

    public final boolean isValid(int value) {
        return true;
    }
}
