/*
 * Every measuring and drawing call forwards to the wrapped Font. Each draw call sets that font on
 * the Graphics first, because the Graphics keeps whatever font was set last. The wrapped Font
 * never changes: deriveFont returns a new instance. formatTimeAgo is a static helper that uses no
 * font.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * BitmapFont over an lcdui Font. The RGB renderers draw the text black on white into a scratch
 * image and put the covered pixels into the buffer in the given ARGB colour.
 */
public final class TextFont implements BitmapFont {
    private final Font font;

    private TextFont(Font font) {
        this.font = font;
    }

    /** face, style and size are the lcdui Font constants. */
    public static BitmapFont create(int face, int style, int size) {
        return new TextFont(Font.getFont(face, style, size));
    }

    /**
     * Time from itemSec to nowSec (both epoch seconds) as "just now", "5 minutes ago", "1 hour
     * ago", "3 days ago".
     */
    public static String formatTimeAgo(long itemSec, long nowSec) {
        // Whole minutes, truncated: 59 seconds gives 0 and "just now". A future item time also
        // gives d below 1.
        long d = (nowSec - itemSec) / 60;
        if (d < 1) {
            return "just now";
        }
        String unit = "minute";
        // Example: 7200 s gives 120 minutes, which becomes "2 hours ago". 90000 s gives 1500
        // minutes, which becomes "1 day ago", truncated and singular.
        if (d >= 60 * 24) {
            d /= 60 * 24;
            unit = "day";
        } else if (d >= 60) {
            d /= 60;
            unit = "hour";
        }
        return d + " " + unit + (d == 1 ? "" : "s") + " ago";
    }

    public final boolean isBold() {
        return font.isBold();
    }

    public final boolean isItalic() {
        return font.isItalic();
    }

    public final boolean isUnderlined() {
        return font.isUnderlined();
    }

    public final int getHeight() {
        return font.getHeight();
    }

    public final int getAscent() {
        return font.getBaselinePosition();
    }

    public final int charWidth(char ch) {
        return font.charWidth(ch);
    }

    public final int arrayWidth(char[] ch, int offset, int length) {
        return font.charsWidth(ch, offset, length);
    }

    public final int stringWidth(String str) {
        return font.stringWidth(str);
    }

    public final int substringWidth(String str, int offset, int length) {
        return font.substringWidth(str, offset, length);
    }

    /** Number of characters from offset that fit in maxWidth. */
    public final int wrapCharsWidth(int maxWidth, char[] ch, int offset, int length) {
        // Sums single-character widths. For three characters 5 pixels wide and maxWidth 12, the
        // running widths are 5, 10 and 15, so it returns 2.
        int w = 0;
        for (int i = 0; i < length; i++) {
            if ((w += font.charWidth(ch[offset + i])) > maxWidth) {
                return i;
            }
        }
        return length;
    }

    /** Number of characters of str from pos, at most length, that fit in maxWidth. */
    public final int wrapStringWidth(int maxWidth, String str, int pos, int length) {
        // pos indexes the char array, which is a copy of the whole string.
        return wrapCharsWidth(maxWidth, str.toCharArray(), pos, length);
    }

    public final void drawChar(Graphics g, char ch, int x, int y, int anchor) {
        g.setFont(font);
        g.drawChar(ch, x, y, anchor);
    }

    public final void drawChars(Graphics g, char[] ch, int offset, int length, int x, int y, int anchor) {
        g.setFont(font);
        g.drawChars(ch, offset, length, x, y, anchor);
    }

    public final void drawString(Graphics g, String str, int x, int y, int anchor) {
        g.setFont(font);
        g.drawString(str, x, y, anchor);
    }

    public final BitmapFont deriveFont(boolean bold, boolean italic, boolean underlined) {
        // Only the face and size carry over. The style is rebuilt from the three flags, so all
        // false gives a plain font.
        return create(font.getFace(), (bold ? Font.STYLE_BOLD : 0) | (italic ? Font.STYLE_ITALIC : 0)
                | (underlined ? Font.STYLE_UNDERLINED : 0), font.getSize());
    }

    public final void release() {
    }

    public final boolean isMonospace() {
        return font.getFace() == Font.FACE_MONOSPACE;
    }

    public final void layoutChars(char[] text, int start, int length, int color, int[] rgb, int w, int h, int x, int y) {
        int tw = font.charsWidth(text, start, length);
        int th = font.getHeight();
        // An empty run returns before Image.createImage, which rejects a zero width.
        if (tw <= 0) {
            return;
        }
        Image img = Image.createImage(tw, th);
        Graphics g = img.getGraphics();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, tw, th);
        g.setColor(0);
        g.setFont(font);
        g.drawChars(text, start, length, 0, 0, Graphics.TOP | Graphics.LEFT);
        int[] px = new int[tw * th];
        img.getRGB(px, 0, tw, 0, 0, tw, th);
        int alpha = color >>> 24;
        for (int j = 0; j < th; j++) {
            for (int i = 0; i < tw; i++) {
                // The text is black on white, so the blue channel gives coverage: white is 0,
                // black is 255 and an anti-aliased 0x80 grey is 127.
                int cover = 255 - (px[j * tw + i] & 0xFF);
                int dx = x + i;
                int dy = y + j;
                if (cover > 0 && dx >= 0 && dx < w && dy >= 0 && dy < h) {
                    // Overwrites the target pixel without blending. With colour 0xFF336699 and
                    // cover 127, the alpha is 255*127/255 = 127, giving 0x7F336699. Precedence
                    // makes this ((alpha*cover/255) << 24) | (color & 0xFFFFFF). Pixels outside w
                    // by h are skipped, so x and y may be negative.
                    rgb[dy * w + dx] = alpha * cover / 255 << 24 | color & 0xFFFFFF;
                }
            }
        }
    }

    public final void layoutString(String text, int color, int[] rgb, int w, int h, int x, int y) {
        layoutChars(text.toCharArray(), 0, text.length(), color, rgb, w, h, x, y);
    }
}
