/*
 * A boolean record stored under key 15 whose computed value is always true.
 */
package unnamed;

final class AlwaysEnabledItem extends BoolRecord {
    public AlwaysEnabledItem(SettingsStore owner) {
        super(owner, 15);
    }

    public final boolean computeValue() {
        return true;
    }
}
