package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A bitmap font.
 */
public interface BitmapFont {

    /**
     * Returns true if this font is bold.
     */
    boolean isBold();

    /**
     * Returns true if this font is italic.
     */
    boolean isItalic();

    /**
     * Returns true if this font is underlined.
     */
    boolean isUnderlined();

    /**
     * Gets the height of the font.
     *
     * @return the height of the font in pixels.
     */
    int getHeight();

    /**
     * Gets the ascent of the font.
     */
    int getAscent();

    /**
     * Gets the width of the specified character in this font.
     *
     * @return the width of the char in pixels.
     */
    int charWidth(char ch);

    /**
     * Gets the width in pixels of the specified characters in this font.
     *
     * @param ch the array of characters.
     * @param offset the start offset of the characters.
     * @param length the length of the characters to measure.
     * @return the width of the characters in pixels.
     */
    int arrayWidth(char[] ch, int offset, int length);

    /**
     * Gets the width in pixels of the specified String in this font.
     *
     * @param str the String to be measured.
     * @return the width of the String in pixels.
     */
    int stringWidth(String str);

    /**
     * Gets the width of the specified substring in pixels.
     *
     * @param str the String from the substring will be taken.
     * @param offset the start offset of the substring.
     * @param length the length of the substring.
     * @return the width of the substring in pixels.
     */
    int substringWidth(String str, int offset, int length);

    /**
     * Measures the specified characters wrapped to the given width.
     *
     * @param maxWidth the line width to wrap to.
     * @param ch the array of characters.
     * @param offset the start offset of the characters.
     * @param length the length of characters.
     */
    int wrapCharsWidth(int maxWidth, char[] ch, int offset, int length);

    /**
     * Measures the specified String wrapped to the given width.
     *
     * @param maxWidth the line width to wrap to.
     * @param str the String to be wrapped.
     */
    int wrapStringWidth(int maxWidth, String str, int pos,
            int length);

    /**
     * Draws the specified char at the specified location in the
     * specified Graphics context.
     *
     * @param g the Graphics context to be drawn into.
     * @param ch the char to be drawn.
     * @param x the x coordinate of the location where the char is to
     * be drawn.
     * @param y the y coordinate of the location where the char is to
     * be drawn.
     * @param anchor the anchor point for positioning the text
     */
    void drawChar(Graphics g, char ch, int x, int y,
            int anchor);

    /**
     * Draws the specified characters at the specified location
     * in the specified Graphics context.
     *
     * @param g the Graphics context to be drawn into.
     * @param ch the character array to be drawn.
     * @param offset the start offset of the characters.
     * @param length the length of characters.
     * @param x the x coordinate of the location where the characters
     * are to be drawn.
     * @param y the y coordinate of the location where the characters
     * are to be drawn.
     * @param anchor the anchor point for positioning the text
     */
    void drawChars(Graphics g, char[] ch, int offset, int length,
            int x, int y, int anchor);

    /**
     * Draws the specified String at the specified location in the
     * specified Graphics context.
     *
     * @param g the Graphics context to be drawn into.
     * @param str the String to be drawn.
     * @param x the x coordinate of the location where the String is
     * to be drawn.
     * @param y the y coordinate of the location where the String is
     * to be drawn.
     * @param anchor the anchor point for positioning the text
     */
    void drawString(Graphics g, String str, int x, int y,
            int anchor);

    /**
     * Derives a font with the specified style.
     * @param boldFlag whether the derived font is bold
     * @param italicFlag whether the derived font is italic
     * @param underlinedFlag whether the derived font is underlined
     */
    BitmapFont deriveFont(boolean boldFlag,
            boolean italicFlag, boolean underlinedFlag);

    /**
     * Frees the resources used by this font.
     */
    void release();
    
    /**
     * Returns whether the font is monospace.
     */
    boolean isMonospace();
    
    /**
     * Draws characters in an ARGB colour into an ARGB buffer of the given width and height, with
     * the top-left corner at x, y.
     */
    void layoutChars(char[] text, int start, int length, int color,
            int[] rgb, int w, int h, int x, int y);

    /**
     * Draws a String like layoutChars.
     */
    void layoutString(String text, int color, int[] rgb, 
            int w, int h, int x, int y);
}
