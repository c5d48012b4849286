package unnamed;

/**
 * Boolean settings entry for record 7 whose computed value is always true.
 */
final class ConstantTrueItem extends BoolRecord {
    public ConstantTrueItem(SettingsStore store) {
        super(store, 7);
    }

    public final boolean computeValue() {
        return true;
    }
}
