package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Wrapping text at a width, and the link segments a label finds in its markup.
 */
public class TextLayoutTest {
    private static final String TEXT = "The quick brown fox jumps over the lazy dog and runs far away";

    @BeforeClass
    public static void start() {
        Emulator.start();
        Logger.init("");
    }

    @Test
    public void linesBreakAtSpacesWithinTheWidth() {
        BitmapFont font = TextStyles.plainSmallFont;
        int width = font.stringWidth("The quick brown ");
        Vector segs = TextWrapper.wrapText(TEXT, width, font, 0, 0, false, false, -1);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < segs.size(); i++) {
            TextSegment seg = (TextSegment) segs.elementAt(i);
            assertTrue("segment " + i + " fits", seg.width <= width);
            assertEquals(i * font.getHeight(), seg.y);
            assertFalse(seg.text.startsWith(" ") || seg.text.endsWith(" "));
            joined.append(i == 0 ? "" : " ").append(seg.text);
        }
        assertTrue(segs.size() > 3);
        assertEquals("The quick brown", ((TextSegment) segs.elementAt(0)).text);
        assertEquals(TEXT, joined.toString());

        ScrollingLabel label = new ScrollingLabel(new TestScreen(240, 320), TEXT, font, 0);
        label.setClipWidth(width);
        assertTrue(label.getTextWidth() <= width);
        assertEquals(segs.size() * font.getHeight(), label.getTextHeight());
    }

    @Test
    public void linkSegmentsAndTheirValues() {
        ScrollingLabel label = new ScrollingLabel(new TestScreen(240, 320),
                "Read <a href=\"http://example.test/terms\">the terms</a> first", TextStyles.plainSmallFont, 0);
        label.setClipWidth(200);
        assertEquals("plain layout leaves markup alone", 0, label.getItemCount());
        label.forceLayout();
        assertEquals(1, label.getItemCount());
        assertEquals("http://example.test/terms", label.getItemValue(0));
        assertTrue(label.selectFirst());

        ScrollingLabel plain = new ScrollingLabel(new TestScreen(240, 320), "No links here", TextStyles.plainSmallFont, 0);
        plain.setClipWidth(200);
        plain.forceLayout();
        assertEquals(0, plain.getItemCount());
        assertFalse(plain.selectFirst());
    }
}
