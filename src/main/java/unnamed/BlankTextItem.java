/*
 * A stored value registered with the settings store under 1, whose default is empty text.
 */
package unnamed;

final class BlankTextItem extends StoredValue {

    public BlankTextItem(SettingsStore store) {
        super(store, 1);
    }

    public final String defaultValue() {
        return "";
    }
}
