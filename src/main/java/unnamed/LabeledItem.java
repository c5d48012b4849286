/*
 * A stored string whose default is the application property named by title, or v1 when title is
 * null or that property is absent. toString prints the title, then ": ", then the value.
 */
package unnamed;

public final class LabeledItem extends StoredValue {
    private String title = null;
    private String value2 = "";

    public LabeledItem(ComponentBase owner, int key, String title, String v1) {
        super(owner, key);
        this.title = title;
        this.value2 = v1;
        // resetToDefault runs after both fields are assigned, because defaultValue reads them.
        this.resetToDefault();
    }

    public final String defaultValue() {
        if (this.title != null) {
            String v;
            if ((v = MidletHolder.getAppProperty(this.title)) != null) {
                return v;
            }
        }
        return this.value2;
    }

    public final String toString() {
        return new StringBuffer().append(this.title).append(": ")
                .append(this.getValue()).toString();
    }
}
