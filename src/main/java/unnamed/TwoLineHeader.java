package unnamed;

/**
 * A header made of a title row and a second row that is hidden until
 * enabled, with optional title and subtitle text.
 */
public final class TwoLineHeader extends ComponentGroup {
    private ScrollingLabel titleLabel;
    private ScrollingLabel subtitleLabel;
    private StretchBitmapSprite titleRow;
    private StretchBitmapSprite subtitleRow;
    private boolean twoLine = true;
    private int rowWidth;
    private int rowHeight;
    
    /**
     * Tracks whether this header can change size during runtime.
     */    
    public boolean autoSize;
	
	/**
	 * Creates a new instance of TwoLineHeader, with two lines.
	 *  
	 * @param titleId the resource id of the title row graphic.
	 */
	public TwoLineHeader(BaseScreen screen, int rowHeight,
            String titleId, String subtitleId) {
		this(screen, rowHeight, titleId, subtitleId, true);
	}
    
	/**
	 * Creates a new instance of TwoLineHeader that can have either one or two lines.
	 *  
	 * @param titleId the resource id of the title row graphic.
	 * @param twoLine whether this is a two-line header or a one-line header.
	 */
     public TwoLineHeader(BaseScreen screen, int rowHeight,
            String titleId, String subtitleId, boolean twoLine) {
		super(screen);
        this.twoLine = twoLine;
        // The row width is fixed at 206. rowHeight is the minimum height, and auto-sizing never
        // goes below it.
        this.rowWidth = 206;
        this.rowHeight = rowHeight;
        autoSize = true;
        
        // Create the items for the top row, which is always present.
		titleRow = new StretchBitmapSprite(owner,
		        ResourceRegistry.getResource(titleId));
		titleRow.setSize(rowWidth, this.rowHeight);
		titleRow.setFlags(20);
        addChild(titleRow);
		
        // Create the bottom row, hidden until enabled.
		subtitleRow = new StretchBitmapSprite(owner,
		        ResourceRegistry.getResource(subtitleId));
		subtitleRow.setSize(rowWidth, this.rowHeight);
		subtitleRow.setFlags(20);
		subtitleRow.setPositionWithPadX(subtitleRow.x, subtitleRow.y, 50);
        subtitleRow.setVisible(false);
        addChild(subtitleRow);
	}
	
	 /**
	  * Sets the title of this header.
	  * 
	  * @param title the title text, or null to remove the title.
	  */
	 public final void setTitle(String title) {
        // The old label is always removed first, so a null or empty title just clears it.
        if (titleLabel != null) {
            removeChild(titleLabel);
            titleLabel = null;
        }
        if (title != null && title.length() > 0) {
            titleLabel = new ScrollingLabel(owner, title,
                    TextStyles.plainSmallFont, TextStyles.plainSmallFont, 0x000000);
            titleLabel.setFlags(20);

            // Automatically configure the clipping and scrolling.
            if (twoLine) {
                // Positions are fixed point with 8 fractional bits: 10 << 8 = 2560 is 10 pixels.
                // Two-line headers place the title lower, at 40 instead of 20.
                titleLabel.setPosition(10 << 8, 40 << 8);
            } else {
                titleLabel.setPosition(10 << 8, 20 << 8);
            }
            // Leaves 20 pixels of the row width outside the title's clip.
            titleLabel.setClipWidth(titleRow.width - 20);
            // Without auto-sizing the title scrolls inside a fixed view height. For example, a
            // rowHeight of 100 gives 100 - 60 = 40.
            if (!autoSize) {
                titleLabel.setScrollMode(1);
                titleLabel.setViewHeight(rowHeight - 60);
                titleLabel.setMaxLines(3);
            }
            addChild(titleLabel);
            
            // Grow both rows to fit the title text and padding.
            if (autoSize) {
                // Both rows grow to the text height plus 60 (two-line) or 40 (one-line). For
                // example, text height 30 with rowHeight 80 gives max(80, 90) = 90. A later,
                // shorter title shrinks them again, but not below rowHeight.
                int minSize = titleLabel.getTextHeight();
                if (twoLine) {
                    minSize += 60;                    
                } else {
                    minSize += 40;
                }
                titleRow.setSize(rowWidth, Math.max(rowHeight, minSize));
                subtitleRow.setSize(rowWidth, Math.max(rowHeight, minSize));
            }
        }
    }
	
	 /**
	  * Sets the subtitle of this header. Does nothing on a one-line header.
	  * 
	  * @param subtitle the subtitle or value text, or null to remove the subtitle.
	  */
	 public final void setSubtitle(String subtitle) {
        // One-line headers never show a subtitle.
        if (!twoLine) {
            return;
        }
        if (subtitleLabel != null) {
            removeChild(subtitleLabel);
            subtitleLabel = null;
        }
        if (subtitle != null && subtitle.length() > 0) {
            subtitleLabel = new ScrollingLabel(owner, subtitle,
                    TextStyles.plainSmallFont, TextStyles.plainSmallFont, 0xffffff);
            subtitleLabel.setFlags(17);
            // Centres the label horizontally: with a 206-pixel row, x is 103 << 8.
            subtitleLabel.setPosition((titleRow.width / 2) << 8, 17 << 8);
            subtitleLabel.setMarqueeWidth(titleRow.width - 20);
            addChild(subtitleLabel);
        }
    }
	 
	 /**
	  * Hides or shows the second row of this header.
	  * 
	  * @param enabled true to show the second row, false to hide it.
	  */
	 public final void setSubtitleEnabled(boolean enabled) {
        // Only the row graphic changes; the subtitle label's own visibility is untouched.
        subtitleRow.setVisible(enabled);
    }
}
