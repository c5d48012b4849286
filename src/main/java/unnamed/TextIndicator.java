/*
 * Callers fill in the font, colours and anchor fields and the size limits, then feed the mode text
 * and the key highlight through the setters. The setters request a redraw only when a value really
 * changes. paint shows the key characters over the mode text when both are set, and uses the
 * highlight colours for them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Layer a T9TextField shows its input mode in ("Aa", "a", "A", "123") and, while a key is being
 * composed, that key's characters with the current one highlighted. The box sits above the
 * field's anchor; with neither text nor highlight set nothing is drawn.
 */
final class TextIndicator extends ScreenLayer {
    int anchorX;
    int anchorY;
    int anchorWidth;
    BitmapFont font;
    int textColor;
    int textBorderColor;
    int textBackColor;
    int highlightTextColor;
    int highlightTextBorderColor;
    int highlightBackColor;
    int highlightBorderColor;
    private String text;
    private String keyChars;
    private int keyPos;
    private int maxWidth;
    private int maxHeight;

    TextIndicator(BaseScreen owner) {
        super(owner);
    }

    protected final void buildLayout() {
    }

    public final void handleKey(KeyStateTracker keys) {
    }

    final void setMaxWidth(int w) {
        maxWidth = w;
    }

    final void setMaxHeight(int h) {
        maxHeight = h;
    }

    final void setText(String s) {
        // Null-safe comparison: a change to or from null also counts.
        if (s == null ? text != null : !s.equals(text)) {
            text = s;
            owner.requestRedraw();
        }
    }

    final void setHighlight(String chars, int pos) {
        if (pos != keyPos || (chars == null ? keyChars != null : !chars.equals(keyChars))) {
            keyChars = chars;
            keyPos = pos;
            owner.requestRedraw();
        }
    }

    public final void paint(Graphics g) {
        String s = keyChars != null ? keyChars : text;
        if (font == null || s == null) {
            return;
        }
        // Text width plus 2 pixels of padding on each side and height plus 1 pixel above and
        // below, each capped by the maximum set by the caller.
        int w = Math.min(font.stringWidth(s) + 4, maxWidth);
        int h = Math.min(font.getHeight() + 2, maxHeight);
        // The anchor is in 1/256-pixel units. The box's right edge lines up with anchorX +
        // anchorWidth and its bottom with anchorY; for example, anchorX 2560 is 10 pixels.
        int x = (anchorX >> 8) + owner.originX + anchorWidth - w;
        int y = (anchorY >> 8) + owner.originY - h;
        boolean keys = keyChars != null;
        g.setColor(keys ? highlightBackColor : textBackColor);
        g.fillRect(x, y, w, h);
        g.setColor(keys ? highlightBorderColor : textBorderColor);
        g.drawRect(x, y, w - 1, h - 1);
        g.setColor(keys ? highlightTextColor : textColor);
        font.drawString(g, s, x + 2, y + 1, Graphics.TOP | Graphics.LEFT);
        // The current key character is drawn inverted, as a cell filled in the text colour with
        // the character in the back colour. A keyPos outside the string skips this.
        if (keys && keyPos >= 0 && keyPos < s.length()) {
            int cx = x + 2 + font.substringWidth(s, 0, keyPos);
            int cw = font.charWidth(s.charAt(keyPos));
            g.setColor(highlightTextColor);
            g.fillRect(cx, y + 1, cw, h - 2);
            g.setColor(highlightBackColor);
            font.drawChar(g, s.charAt(keyPos), cx, y + 1, Graphics.TOP | Graphics.LEFT);
        }
    }
}
