/*
 * Holds row and column sizes with per-entry mode flags and rescales a list of sizes to fit a new
 * total. Only flagged entries stretch, in proportion to the space left after the fixed part; the
 * rounding shortfall is then spread one unit at a time.
 */
package unnamed;

import java.util.Vector;

public final class WeightedScale {
    int width;
    int height;
    int fixedWidth;
    public int fixedHeight;
    boolean stretchableX;
    boolean stretchableY;
    Vector rowHeights;
    Vector rowModes;
    Vector columnWidths;
    Vector columnModes;
    public WeightedScale() {
        this.width = 0;
        this.height = 0;
        this.fixedWidth = 0;
        this.fixedHeight = 0;
        this.stretchableX = false;
        this.stretchableY = false;
        this.rowHeights = new Vector();
        this.rowModes = new Vector();
        this.columnWidths = new Vector();
        this.columnModes = new Vector();
    }
    /** Rescales the flagged values from the current span to the target span; unflagged values are copied. */
    static Vector scaleValues(Vector values, Vector flags, int currentTotal, int fixedTotal, int targetTotal) {
        Vector result = new Vector();
        int sum = 0;
        // Both spans leave out fixedTotal, so only the flexible share is scaled. With values 20
        // (unflagged), 30 and 50, currentTotal 100, fixedTotal 20 and targetTotal 150, the spans
        // are 80 and 130.
        int currentSpan = currentTotal - fixedTotal;
        int targetSpan = targetTotal - fixedTotal;
        for (int index = 0; index < values.size(); index++) {
            int value = ((Integer)values.elementAt(index)).intValue();
            int scaledValue;
            if (((Integer)flags.elementAt(index)).intValue() == 0) {
                scaledValue = value;
            } else {
                // Integer division truncates: 30 * 130 / 80 gives 48 and 50 * 130 / 80 gives 81,
                // so the sum is 149, one short of 150.
                scaledValue = value * targetSpan / currentSpan;
            }
            sum += scaledValue;
            result.addElement(new Integer(scaledValue));
        }
        // while the sum is below the target, flagged entries get one more each
        for (int index = 0; index < result.size() && sum < targetTotal; index++) {
            // In the example, the entry at index 1 becomes 49 and the sum reaches 150, ending the
            // loop; a sum already at or above the target is left unchanged.
            if (((Integer)flags.elementAt(index)).intValue() != 0) {
                int incremented = ((Integer)result.elementAt(index)).intValue() + 1;
                result.setElementAt(new Integer(incremented), index);
                sum++;
            }
        }
        return result;
    }
}
