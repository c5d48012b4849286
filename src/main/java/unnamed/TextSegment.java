package unnamed;

/**
 * A single positioned piece of wrapped text.
 */
public final class TextSegment {

    /**
     * Value associated with this segment's item
     */
    public String value;
    /**
     * Text content for this segment
     */
    public String text;
    /**
     * X position in pixels
     */
    public int x;
    /**
     * Y position in pixels
     */
    public int y;
    /**
     * Width in pixels
     */
    public int width;
    /**
     * Index in the wrapped text at which this segment's text starts.
     */
    public int textStart;
    /**
     * Style holding the font and color of this segment
     */
    public ItemRef style;
    /**
     * Index of the selectable item this segment belongs to, negative if none
     */
    public int itemIndex;
}
