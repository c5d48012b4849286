package unnamed;

/**
 * Stored int in slot 5 (the refresh interval choice); its default is the value given to
 * SettingsStore.setDefaultUpdateInterval.
 */
final class ExitCommand extends PersistentCounter {
    public ExitCommand(SettingsStore store) {
        super(store, 5);
    }

    public final int getDefaultValue() {
        return SettingsStore.getDefaultUpdateInterval();
    }

    public final boolean isValid(int value) {
        return true;
    }
}
