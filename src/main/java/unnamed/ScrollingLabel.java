/*
 * Draws a string either as one line or as wrapped TextSegment pieces, optionally clipped to a
 * viewport and scrolled over time, vertically or as a horizontal marquee. Setters only record a
 * value and call invalidate, which marks the layout dirty, drops the cached image and asks the
 * owner for a redraw. layout() then lazily recomputes segments and sizes on the next query or
 * paint. paint() either draws the text directly pass by pass, or, for partly transparent or
 * monospace text, draws an RGB image built once by renderImage. Segments that belong to items can
 * be selected and are drawn highlighted, while unselected ones are underlined.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Text label with optional wrapping into segments and vertical or horizontal scrolling.
 * Can render its text into a cached RGB image when drawn with alpha.
 */
public final class ScrollingLabel extends Actor {

    /**
     * Unescaped in place by layout() while escaped is set.
     */
    private String text;
    /** True from setText until layout() has unescaped the text. */
    private boolean escaped;
    private int textColor;
    /**
     * Wrap width handed to TextWrapper, and also the clip width of vertical scrolling; -1 means no
     * wrapping unless forced is set.
     */
    private int clipWidth = -1;
    /**
     * Passed unchanged to TextWrapper.wrapText.
     */
    private int maxLines = -1;
    
    // Font references
    /** Primary font for text rendering */
    private BitmapFont baseFont;
    /** Secondary font (optional) */
    private BitmapFont altFont;
    /**
     * Font used for single-line drawing and measuring, line height and underline position;
     * layout() always sets it back to baseFont.
     */
    private BitmapFont activeFont;

    // List of wrapped text segments (null = no wrapping)
    private Vector segments;
    // Viewport dimensions (used for vertical scroll mode)
    private int viewHeight = -1;
    /**
     * Clip height while scrolling: whole lines that fit viewHeight, or the full text height when
     * the text fits.
     */
    private int visibleHeight = -1;
    // Marquee width (used for horizontal scroll)
    private int marqueeWidth = -1;
    
    // Rendering state
    private boolean dirty = false;
    /**
     * Once set, the text goes through TextWrapper even when clipWidth is -1.
     */
    private boolean forced = false;

    // Computed layout dimensions
    private int textWidth;
    /**
     * Bounding size set by layout(): the string width and font height for one line, or the
     * furthest right and bottom edges over all segments.
     */
    private int textHeight;

    // Current scroll state
    private int scrollOffset;
    /**
     * Phase of the timed scroll state machine; starting in MODE_HOLDING with holdStart 0 makes the
     * first updateScroll call with a positive time restart the scroll.
     */
    private int mode = MODE_HOLDING;

    // Scroll mode: 0=static, 3=vertical scroll (timed continuous), 4=horizontal scroll (timed continuous)
    private int scrollMode = SCROLL_MODE_NONE;
    /**
     * Pixels advanced per 1000 units of the owner's elapsed time; see updateScroll.
     */
    private long scrollSpeed;
    /**
     * scrollStart is when a restarted scroll may begin moving, holdStart is when a finished
     * vertical scroll restarts, and lastFrame is the time of the last applied step.
     */
    private long scrollStart;
    private long holdStart;
    private long lastFrame;

    // Selection state
    private int selectedBackground = -1;
    /**
     * Negative background or border colours are not drawn at all.
     */
    private int selectedBorder = -1;
    private int selectedTextColor = 0x00FFFFFF;
    /**
     * -1 means no item is selected.
     */
    private int selectedIndex = -1;

    // Extra layers drawn beneath the text
    private Vector layers = new Vector();

    // Rendered image cache
    private boolean cacheEnabled = true;
    /**
     * Built by ensureImage, and dropped by invalidate or by a selection change.
     */
    private Image cachedImage = null;
    /**
     * Offset of the cached image from the label origin, set by renderImage to undo its padding.
     */
    private int imageOffsetX;
    private int imageOffsetY;

    /**
     * Shifted into the top byte of every pixel colour by renderImage; any value below 255 makes
     * paint use the cached image.
     */
    private int alpha = 255;

    /**
     * States of updateScroll.
     */
    private static final int MODE_STATIC = 0;

    private static final int MODE_ADVANCING = 1;
    private static final int MODE_HOLDING = 2;

    /**
     * Values for setScrollMode; any other value leaves updateScroll idle.
     */
    public static final int SCROLL_MODE_NONE       = 0;
    public static final int SCROLL_MODE_VERTICAL   = 3;
    public static final int SCROLL_MODE_HORIZONTAL = 4;

    public ScrollingLabel(BaseScreen screen, String text, BitmapFont font, int color) {
        super(screen);
        init(text, font, null, color);
    }

    public ScrollingLabel(BaseScreen screen, String text, BitmapFont baseFont, BitmapFont altFont, int color) {
        super(screen);
        init(text, baseFont, altFont, color);
    }

    public final synchronized String getText() {
        return text;
    }

    private synchronized void init(String text, BitmapFont font, BitmapFont altFont, int color) {
        setColor(color);
        setText(text);
        setFonts(font, altFont);
    }

    /**
     * An equal non-null text returns early so the layout and the cached image survive; a null text
     * always invalidates.
     */
    public final synchronized void setText(String text) {
        if (text != null && text.equals(this.text)) {
            return;
        }
        this.text = text;
        escaped = true;
        invalidate();
    }

    public final synchronized void refresh() {
        invalidate();
    }

    public final synchronized void setSelectionColors(int bgColor, int borderColor, int textColor) {
        this.selectedBackground = bgColor;
        this.selectedBorder = borderColor;
        this.selectedTextColor = textColor;
    }

    public final synchronized void setScrollMode(int mode) {
        this.scrollMode = mode;
        // MODE_HOLDING here makes the next updateScroll restart from the current time instead of
        // resuming an old offset.
        this.mode = MODE_HOLDING;
        this.scrollOffset = 0;
        invalidate();
    }

    public final synchronized void forceLayout() {
        setForced(true);
    }

    /**
     * Sets forced so that the next layout() wraps through TextWrapper.
     */
    private synchronized void setForced(boolean value) {
        forced = true;
        invalidate();
    }

    /**
     * Runs layout() first, because activeFont is only settled there.
     */
    private synchronized BitmapFont getActiveFont() {
        layout();
        return activeFont;
    }

    public final synchronized void setFont(BitmapFont font) {
        setFonts(font, null);
    }

    /**
     * altFont is stored, but layout() measures and wraps with baseFont only.
     */
    public final synchronized void setFonts(BitmapFont baseFont, BitmapFont altFont) {
        this.baseFont = baseFont;
        this.altFont = altFont;
        activeFont = baseFont;
        invalidate();
    }

    public final synchronized void setColor(int color) {
        textColor = color;
        invalidate();
    }

    public final synchronized void setAlpha(int a) {
        alpha = a;
        invalidate();
    }

    public final synchronized int getTextWidth() {
        layout();
        return textWidth;
    }

    public final synchronized int getTextHeight() {
        layout();
        return textHeight;
    }

    /**
     * The label's size is the text's bounding size, so asking for it runs layout().
     */
    public final int getWidth() {
        return getTextWidth();
    }

    public final int getHeight() {
        return getTextHeight();
    }

    /**
     * Sets the offset, in 1/256 pixel, of a shadow pass drawn in colour 0 under the text; 0, 0
     * means no shadow.
     */
    public final synchronized void setBorderStyle(int dx, int dy) {
        layers.removeAllElements();
        if (dx != 0 || dy != 0) {
            layers.addElement(new int[] {dx, dy});
        }
        invalidate();
    }

    public final synchronized void setClipWidth(int width) {
        clipWidth = width;
        invalidate();
    }

    public final synchronized void setMaxLines(int lines) {
        maxLines = lines;
        invalidate();
    }

    private synchronized void clearCache() {
        cachedImage = null;
    }

    /**
     * An image is built only when caching is on, none is held yet, the text is partly transparent
     * or uses a monospace font, and its size is positive; otherwise paint draws the text directly.
     */
    public final synchronized void ensureImage() {
        if (!cacheEnabled || cachedImage != null) {
            return;
        }
        layout();
        if (activeFont != null && (alpha < 255 || activeFont.isMonospace()) && textWidth > 0 && textHeight > 0) {
            cachedImage = renderImage();
        }
    }

    /**
     * Every setter ends here, so any change forces a new layout and a new image before the next
     * paint.
     */
    private synchronized void invalidate() {
        dirty = true;
        clearCache();
        owner.requestRedraw();
    }

    /**
     * dirty is cleared before any work, so the getTextHeight and getActiveFont calls at the end,
     * which call layout() again, return at once instead of recursing.
     */
    synchronized void layout() {
        if (!dirty) {
            return;
        }
        dirty = false;

        // No text or font - nothing to render
        if (text == null || baseFont == null) {
            segments = null;
            textWidth = 0;
            textHeight = 0;
            // Continue to the end for scroll/viewport calculations.
        } else {
            // The text is unescaped only once per setText, because escaped is cleared right after.
            if (escaped) {
                text = TextUtils.unescape(text);
                escaped = false;
            }

            // No wrapping needed or not requested - single line rendering
            if (clipWidth == -1 && !forced) {
                // Without a wrap width and without forced wrapping, the text stays one line.
                segments = null;
                activeFont = baseFont;
            } else {
                activeFont = baseFont;
                // The returned Vector holds TextSegment objects whose x and y are relative to the
                // label origin.
                segments = (clipWidth == -1 && !forced) ? null
                        : TextWrapper.wrapText(text, clipWidth, activeFont, textColor, scrollMode, forced, false, maxLines);
                if (segments != null && altFont != null) {
                    for (int i = 0; i < segments.size(); i++) {
                        segments.elementAt(i);
                    }
                }
            }

            // Compute text dimensions
            if (segments == null) {
                // Single line - simple measurement
                textWidth = activeFont.stringWidth(text);
                textHeight = activeFont.getHeight();
            } else {
                // Multi-line - find bounds
                textWidth = 0;
                textHeight = 0;
                // Segments at y 0 and 14, each with a 12-pixel font, give a textHeight of 26.
                for (int i = 0; i < segments.size(); i++) {
                    TextSegment seg = (TextSegment) segments.elementAt(i);
                    int right = seg.x + seg.width;
                    if (right > textWidth) {
                        textWidth = right;
                    }
                    int bottom = seg.y + seg.style.font.getHeight();
                    if (bottom > textHeight) {
                        textHeight = bottom;
                    }
                }
                onLayoutDone();
            }
        }

        // Compute visible height for vertical scroll: whole lines that fit the viewport, or the full text height
        if (viewHeight != -1 && getTextHeight() > viewHeight) {
            // The loop counts whole lines that fit viewHeight, and always at least one: with
            // 10-pixel lines, viewHeight 35 gives 30 and viewHeight 5 still gives 10.
            int lineHeight = getActiveFont().getHeight();
            int visibleLines = 0;
            while ((visibleLines += lineHeight) + lineHeight <= viewHeight) {
            }
            visibleHeight = visibleLines;
        } else {
            // With no viewport, or when the text fits inside it, the whole text is visible.
            visibleHeight = getTextHeight();
        }
    }

    /**
     * Runs only in the two timed scroll modes. MODE_STATIC waits for scrollStart,
     * MODE_ADVANCING advances the offset, and MODE_HOLDING waits for holdStart and then
     * restarts.
     */
    private synchronized void updateScroll(long currentTime) {
        if (scrollMode != SCROLL_MODE_VERTICAL && scrollMode != SCROLL_MODE_HORIZONTAL) {
            return;
        }

        switch (mode) {
            case MODE_STATIC:
                if (currentTime - scrollStart > 0) {
                    mode = MODE_ADVANCING;
                    lastFrame = currentTime;
                }
                break;

            case MODE_ADVANCING:
                long elapsed = currentTime - lastFrame;
                // When the step rounds to zero, lastFrame is kept, so short frames add up until a
                // whole pixel is due: speed 30 with 20 units elapsed gives 600/1000 = 0, but 40
                // units give 1.
                if (elapsed * scrollSpeed / 1000L == 0) {
                    break;
                }
                lastFrame = currentTime;
                int offset = scrollOffset + (int) (elapsed * scrollSpeed / 1000L);
                if (scrollMode == SCROLL_MODE_VERTICAL) {
                    // Scrolling holds once the text bottom reaches the viewport bottom: textHeight
                    // 50 and visible height 30 hold at offset 20 or more.
                    if (offset >= textHeight - getVisibleHeight()) {
                        mode = MODE_HOLDING;
                        holdStart = currentTime;
                    }
                    scrollOffset = offset;
                } else if (scrollMode == SCROLL_MODE_HORIZONTAL) {
                    // The marquee never holds; past the text width it wraps to a negative offset
                    // so the text re-enters from the right: width 100, marquee 60 and offset 105
                    // give -55, which draws the text 55 pixels right of the origin.
                    if (offset >= getTextWidth()) {
                        scrollOffset = offset - getTextWidth() - marqueeWidth;
                    } else {
                        scrollOffset = offset;
                    }
                }
                break;

            case MODE_HOLDING:
                if (currentTime - holdStart > 0) {
                    if (scrollMode == SCROLL_MODE_HORIZONTAL && holdStart > 0) {
                        holdStart = 0;
                    }
                    restartScroll(currentTime);
                }
        }
    }

    /**
     * The next call with a later time leaves MODE_STATIC and starts advancing from offset 0.
     */
    private synchronized void restartScroll(long startTime) {
        scrollStart = startTime;
        mode = MODE_STATIC;
        scrollOffset = 0;
    }

    private synchronized void onLayoutDone() {
    }

    /**
     * The clip is saved before any scroll clipping and restored at the end, so siblings drawn
     * later are not clipped.
     */
    public final synchronized void paint(Graphics g) {
        if (!isOnScreen()) {
            return;
        }

        layout();

        int[] savedClip = null;
        if (text != null) {
            ensureImage();
            if (cachedImage == null) {
                // Passes run from the last layer down to i = -1. Each i >= 0 is a shadow pass in
                // colour 0, shifted by the layer offset in 1/256 pixel (512 gives 2 pixels). i =
                // -1 is the main pass in the real colours, so shadows end up beneath the text.
                int i = layers.size() - 1;
                while (i >= -1) {
                    int rx = x2;
                    int ry = y2;
                    if (i >= 0) {
                        int[] offset = (int[]) layers.elementAt(i);
                        rx += offset[0] >> 8;
                        ry += offset[1] >> 8;
                    }

                    // Vertical scrolling clips to clipWidth by visibleHeight and moves the text up
                    // by scrollOffset; a marquee clips to marqueeWidth and moves the text left.
                    if ((scrollMode == SCROLL_MODE_VERTICAL || viewHeight != -1) && getTextHeight() > viewHeight) {
                        savedClip = new int[]{g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()};
                        updateScroll(owner.getElapsedTime());
                        g.clipRect(rx, ry, clipWidth, visibleHeight);
                        ry -= scrollOffset;
                    } else if ((scrollMode == SCROLL_MODE_HORIZONTAL || marqueeWidth != -1) && getTextWidth() > marqueeWidth) {
                        savedClip = new int[]{g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()};
                        updateScroll(owner.getElapsedTime());
                        g.clipRect(rx, ry, marqueeWidth, visibleHeight);
                        rx -= scrollOffset;
                    }

                    if (segments == null) {
                        g.setColor(i >= 0 ? 0 : textColor);
                        activeFont.drawString(g, text, rx, ry, Graphics.TOP | Graphics.LEFT);
                    } else {
                        for (int j = 0; j < segments.size(); j++) {
                            TextSegment seg = (TextSegment) segments.elementAt(j);
                            // Segments with a negative itemIndex are never selected.
                            boolean selected = seg.itemIndex >= 0 && seg.itemIndex == selectedIndex;

                            if (selected) {
                                int bgColor = i >= 0 ? 0 : selectedBackground;
                                if (bgColor >= 0) {
                                    g.setColor(bgColor);
                                    // The highlight box starts 2 pixels left of and 1 pixel above
                                    // the segment, and is 2 pixels wider than it.
                                    g.fillRect(rx + seg.x - 2, ry + seg.y - 1, seg.width + 2, seg.style.font.getHeight());
                                }
                            }

                            BitmapFont font = seg.style.font;
                            int color;
                            if (selected) {
                                color = i >= 0 ? 0 : selectedTextColor;
                            } else {
                                color = i >= 0 ? 0 : seg.style.color;
                            }

                            g.setColor(color);
                            font.drawString(g, seg.text, rx + seg.x, ry + seg.y, Graphics.TOP | Graphics.LEFT);

                            // Borders and underlines are drawn only in the main pass.
                            if (i < 0) {
                                if (selected) {
                                    if (selectedBorder >= 0) {
                                        g.setColor(selectedBorder);
                                        g.drawRect(rx + seg.x - 2, ry + seg.y - 1, seg.width + 2, seg.style.font.getHeight());
                                    }
                                } else if (seg.itemIndex >= 0) {
                                    // Unselected item segments are underlined 2 pixels below the
                                    // active font's ascent.
                                    int underlineY = ry + seg.y + activeFont.getAscent() + 2;
                                    g.setStrokeStyle(Graphics.SOLID);
                                    g.drawLine(rx + seg.x, underlineY, rx + seg.x + seg.width - 1, underlineY);
                                }
                            }
                        }
                    }
                    i--;
                }
            } else {
                int rx = x2;
                int ry = y2;

                // Same scroll clipping as the direct path, except that the marquee keeps the
                // current clip height.
                if ((scrollMode == SCROLL_MODE_VERTICAL || viewHeight != -1) && textHeight > viewHeight) {
                    savedClip = new int[]{g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()};
                    updateScroll(owner.getElapsedTime());
                    g.clipRect(rx, ry, clipWidth, visibleHeight);
                    ry -= scrollOffset;
                } else if ((scrollMode == SCROLL_MODE_HORIZONTAL || marqueeWidth != -1) && getTextWidth() > marqueeWidth) {
                    savedClip = new int[]{g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()};
                    updateScroll(owner.getElapsedTime());
                    g.clipRect(rx, ry, marqueeWidth, g.getClipHeight());
                    rx -= scrollOffset;
                }

                // The image offset undoes the padding that renderImage added around the text.
                rx += imageOffsetX;
                ry += imageOffsetY;
                if (cachedImage == null) {
                    ensureImage();
                }
                if (cachedImage != null) {
                    g.drawImage(cachedImage, rx, ry, Graphics.TOP | Graphics.LEFT);
                }
            }
        }

        if (savedClip != null) {
            g.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
        }
    }

    /**
     * Renders the same passes as direct painting into an ARGB pixel array through
     * BitmapFont.layoutString and PixelBuffer, with alpha in the top byte of every colour.
     */
    private synchronized Image renderImage() {
        if (textWidth <= 0 || textHeight <= 0) {
            return null;
        }

        int i = layers.size() - 1;
        while (i >= 0) {
            layers.elementAt(i);
            i--;
        }

        // Pads 2 pixels on the left and right and 2 in height, with the text origin at (2, 1):
        // textWidth 40 and textHeight 12 give a 44 by 14 buffer and image offsets of -2 and -1.
        int padding = 2;
        int width = textWidth + padding * 2;
        int height = textHeight + padding;
        imageOffsetX = -padding;
        imageOffsetY = -padding / 2;

        int[] pixels = new int[width * height];

        // Alpha 128 gives 0x80000000, which is ORed into every colour drawn.
        int baseAlpha = alpha << 24;

        // With alpha 0 nothing is drawn, and the image stays fully transparent.
        if (alpha > 0) {
            i = layers.size() - 1;
            while (i >= -1) {
                int rx = -imageOffsetX;
                int ry = -imageOffsetY;
                if (i >= 0) {
                    int[] offset = (int[]) layers.elementAt(i);
                    rx += offset[0] >> 8;
                    ry += offset[1] >> 8;
                }

                if (segments == null) {
                    activeFont.release();
                    int color = baseAlpha | (i >= 0 ? 0 : textColor);
                    activeFont.layoutString(text, color, pixels, width, height, rx, ry);
                } else {
                    for (int j = 0; j < segments.size(); j++) {
                        TextSegment seg = (TextSegment) segments.elementAt(j);
                        boolean selected = seg.itemIndex >= 0 && seg.itemIndex == selectedIndex;

                        if (selected) {
                            int bgColor = i >= 0 ? 0 : selectedBackground;
                            if (bgColor >= 0) {
                                bgColor |= baseAlpha;
                                PixelBuffer.fillRect(bgColor, pixels, width, height, rx + seg.x - 2, ry + seg.y - 1, seg.width + 2, seg.style.font.getHeight());
                            }
                        }

                        BitmapFont font = seg.style.font;
                        int color;
                        if (selected) {
                            color = i >= 0 ? 0 : selectedTextColor;
                        } else {
                            color = i >= 0 ? 0 : seg.style.color;
                        }

                        font.release();
                        font.layoutString(seg.text, color | baseAlpha, pixels, width, height, rx + seg.x, ry + seg.y);

                        if (i < 0) {
                            if (selected) {
                                if (selectedBorder >= 0) {
                                    int borderColor = selectedBorder | baseAlpha;
                                    int bx = rx + seg.x - 2;
                                    int by = ry + seg.y - 1;
                                    int bw = seg.width + 2;
                                    int bh = seg.style.font.getHeight();
                                    // Four one-pixel lines form the outline of the highlight box.
                                    PixelBuffer.fillHLine(borderColor, pixels, width, height, bx, by, bw);
                                    PixelBuffer.fillHLine(borderColor, pixels, width, height, bx, by + bh - 1, bw);
                                    PixelBuffer.fillVLine(borderColor, pixels, width, height, bx, by, bh);
                                    PixelBuffer.fillVLine(borderColor, pixels, width, height, bx + bw - 1, by, bh);
                                }
                            } else if (seg.itemIndex >= 0) {
                                int underlineY = ry + seg.y + activeFont.getAscent() + 2;
                                PixelBuffer.fillHLine(color | baseAlpha, pixels, width, height, rx + seg.x, underlineY, seg.width);
                            }
                        }
                    }
                }
                i--;
            }
        }

        // processAlpha true keeps per-pixel alpha, so pixels left at 0 stay transparent.
        return Image.createRGBImage(pixels, width, height, true);
    }

    /**
     * The count is one past the itemIndex of the last segment that has one; it is 0 when the text
     * is unwrapped or holds no items.
     */
    public final synchronized int getItemCount() {
        layout();
        if (segments == null) {
            return 0;
        }
        for (int i = segments.size() - 1; i >= 0; i--) {
            TextSegment seg = (TextSegment) segments.elementAt(i);
            if (seg.itemIndex >= 0) {
                return seg.itemIndex + 1;
            }
        }
        return 0;
    }

    /**
     * Selects item 0 only when at least one item exists, and returns whether it did.
     */
    public final synchronized boolean selectFirst() {
        if (0 < getItemCount()) {
            selectedIndex = 0;
            // The cached image shows the old selection.
            clearCache();
            owner.requestRedraw();
            return true;
        }
        return false;
    }

    public final synchronized void clearSelection() {
        if (selectedIndex >= 0) {
            selectedIndex = -1;
            clearCache();
            owner.requestRedraw();
        }
    }

    /**
     * Returns the value of the first segment carrying that item index, or null when none matches.
     */
    public final synchronized String getItemValue(int index) {
        layout();
        for (int i = 0; i < segments.size(); i++) {
            TextSegment seg = (TextSegment) segments.elementAt(i);
            if (seg.itemIndex >= 0 && seg.itemIndex == index) {
                return seg.value;
            }
        }
        return null;
    }

    public final synchronized void setScrollSpeed(int speed) {
        scrollSpeed = speed;
    }

    /**
     * -1 turns the vertical viewport off.
     */
    public final synchronized void setViewHeight(int height) {
        viewHeight = height;
        invalidate();
    }

    public final synchronized void setMarqueeWidth(int width) {
        marqueeWidth = width;
    }

    /**
     * Falls back to the full text height until layout() has set visibleHeight.
     */
    private synchronized int getVisibleHeight() {
        layout();
        return visibleHeight != -1 ? visibleHeight : getTextHeight();
    }

    /**
     * Only when the active scroll mode really overflows does the scroll advance each frame; a
     * redraw is asked for only if the offset moved.
     */
    public final synchronized void update() {
        if ((scrollMode != SCROLL_MODE_HORIZONTAL || marqueeWidth == -1 || getTextWidth() <= marqueeWidth)
                && (scrollMode != SCROLL_MODE_VERTICAL || viewHeight == -1 || getTextHeight() <= getVisibleHeight())) {
            return;
        }
        // A redraw is requested only when the offset actually moved.
        int oldOffset = scrollOffset;
        updateScroll(owner.getElapsedTime());
        if (scrollOffset != oldOffset) {
            owner.requestRedraw();
        }
    }
}
