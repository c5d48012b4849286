/*
 * A persisted counter registered with the settings store under 16; it accepts only 0, 1 or 2 and
 * defaults to 2.
 */
package unnamed;

final class PairedOption extends PersistentCounter {

    public PairedOption(SettingsStore store) {
        super(store, 16);
    }

    public final int getDefaultValue() {
        return 2;
    }

    public final boolean isValid(int value) {
        switch (value) {
            case 0:
            case 1:
            case 2:
                return true;

            default:
                return false;
        }
    }
}
