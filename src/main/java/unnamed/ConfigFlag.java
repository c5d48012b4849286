/*
 * Boolean setting whose value comes from an application property named by label, falling back to a
 * default value.
 */
package unnamed;

public final class ConfigFlag extends BoolRecord {
    private String label = null;
    private boolean defaultValue = false;

    public ConfigFlag(ComponentBase base, int id, String label, boolean value) {
        super(base, id);
        this.label = label;
        defaultValue = value;
        this.resetToDefault();
    }

    public final boolean computeValue() {
        // Only the exact strings "1" and "0" override the default; a missing or empty property,
        // any other value, or a null label gives defaultValue.
        if(label != null) {
            String baseValue = MidletHolder.getAppProperty(label);
            if(baseValue != null && baseValue.length() > 0) {
                if(baseValue.equals("1")) {
                    return true;
                }

                if(baseValue.equals("0")) {
                    return false;
                }
            }
        }

        return defaultValue;
    }

    public final String toString() { return label + ": " + getFlag(); }
}
