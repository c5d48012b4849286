/*
 * Exercises the text classes with a TextStyles font. TextWrapper.wrapText splits text into
 * positioned segments, ScrollingLabel lays out and paints text and finds links only when
 * forceLayout runs, and T9TextField takes keys from KeyStateTracker snapshots timed by
 * TestScreen's clock. The painting tests give two objects the same settings in a different order,
 * one of them after a paint, and compare their pixels to each other, so no expected image is
 * stored.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Wrapping text at a width, the link segments a label finds in its markup, what a label and a
 * text field paint, and multi-tap typing into the field.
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
        // The width of the first three words with their trailing space, so the first line can only
        // be "The quick brown".
        int width = font.stringWidth("The quick brown ");
        Vector segs = TextWrapper.wrapText(TEXT, width, font, 0, 0, false, false, -1);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < segs.size(); i++) {
            TextSegment seg = (TextSegment) segs.elementAt(i);
            assertTrue("segment " + i + " fits", seg.width <= width);
            // Each segment sits one font height below the one before: segment i is at y = i *
            // height.
            assertEquals(i * font.getHeight(), seg.y);
            // Spaces at line breaks are dropped, so rejoining the segments with single spaces must
            // give back TEXT.
            assertFalse(seg.text.startsWith(" ") || seg.text.endsWith(" "));
            joined.append(i == 0 ? "" : " ").append(seg.text);
        }
        assertTrue(segs.size() > 3);
        assertEquals("The quick brown", ((TextSegment) segs.elementAt(0)).text);
        assertEquals(TEXT, joined.toString());

        ScrollingLabel label = new ScrollingLabel(new TestScreen(240, 320), TEXT, font, 0);
        label.setClipWidth(width);
        // The label wraps at its clip width the same way, so its height is the line count times
        // the font height.
        assertTrue(label.getTextWidth() <= width);
        assertEquals(segs.size() * font.getHeight(), label.getTextHeight());
    }

    @Test
    public void linkSegmentsAndTheirValues() {
        ScrollingLabel label = new ScrollingLabel(new TestScreen(240, 320),
                "Read <a href=\"http://example.test/terms\">the terms</a> and <a href=\"http://example.test/help\">help</a>",
                TextStyles.plainSmallFont, 0);
        label.setClipWidth(200);
        assertEquals("plain layout leaves markup alone", 0, label.getItemCount());
        // forceLayout parses the <a href> tags; each link becomes an item whose value is its href,
        // in text order.
        label.forceLayout();
        assertEquals(2, label.getItemCount());
        assertEquals("http://example.test/terms", label.getItemValue(0));
        assertEquals("http://example.test/help", label.getItemValue(1));
        // selectFirst is true only when there is a link to select, as the plain label below shows.
        assertTrue(label.selectFirst());

        ScrollingLabel plain = new ScrollingLabel(new TestScreen(240, 320), "No links here", TextStyles.plainSmallFont, 0);
        plain.setClipWidth(200);
        plain.forceLayout();
        assertEquals(0, plain.getItemCount());
        assertFalse(plain.selectFirst());
    }

    @Test
    public void aShortColourIsSkippedAndACutWordGetsItsEllipsis() {
        BitmapFont font = TextStyles.plainSmallFont;
        // The three-digit colour is not taken, so the text keeps the colour passed in, 0x123456,
        // and the size attribute still lets "Hi" through.
        Vector segs = TextWrapper.wrapText("<font color=\"#abc\" size=\"2\">Hi</font>", 200, font, 0x123456, 0, true, false, -1);
        assertEquals("Hi", ((TextSegment) segs.elementAt(0)).text);
        assertEquals(0x123456, ((TextSegment) segs.elementAt(0)).style.color);

        // The unbroken letters are wider than the width of "abcdefghij". The call gives exactly
        // two segments, the second being only "...".
        segs = TextWrapper.wrapText("ab<b>cdefghijklmnopqrstuvwxyz", font.stringWidth("abcdefghij"), font, 0, 2, true, false, 1);
        assertEquals(2, segs.size());
        assertEquals("...", ((TextSegment) segs.elementAt(1)).text);
    }

    /** What an actor paints on a grey 240 x 60 image. */
    private static int[] paint(Actor actor) {
        Image image = Image.createImage(240, 60);
        Graphics g = image.getGraphics();
        // The grey fill lets both white and missing pixels show up as differences.
        g.setColor(0x808080);
        g.fillRect(0, 0, 240, 60);
        actor.paint(g);
        int[] rgb = new int[240 * 60];
        image.getRGB(rgb, 0, 240, 0, 0, 240, 60);
        return rgb;
    }

    private static ScrollingLabel label(String text) {
        ScrollingLabel label = new ScrollingLabel(new TestScreen(240, 320), text, TextStyles.plainSmallFont, 0);
        label.setClipWidth(100);
        label.forceLayout();
        return label;
    }

    @Test
    public void viewHeightAndSelectionSetAfterAPaintShowInTheNextOne() {
        // late gets its view height after a paint and early gets it before; equal pixels show that
        // a setting made after a paint reaches the next paint.
        ScrollingLabel late = label(TEXT), early = label(TEXT);
        paint(late);
        late.setViewHeight(20);
        early.setViewHeight(20);
        assertArrayEquals(paint(early), paint(late));

        String link = "<a href=\"http://example.test/terms\">Terms</a>";
        late = label(link);
        early = label(link);
        // Both get alpha 200, and only late is selected after it has been painted.
        late.setAlpha(200);
        early.setAlpha(200);
        paint(late);
        late.selectFirst();
        early.selectFirst();
        assertArrayEquals(paint(early), paint(late));
    }

    /**
     * These are the character codes of '2' and '3', used as the number-key codes.
     */
    private static final int KEY_2 = 50, KEY_3 = 51;

    private static T9TextField field(TestScreen screen) {
        T9TextField field = new T9TextField(screen, TextStyles.plainSmallFont, 100);
        field.setEditable(true);
        return field;
    }

    private static void tap(T9TextField field, int keyCode) {
        // A snapshot with the key down, then an empty one, makes a press and release within one
        // tap, with the clock unchanged.
        KeyStateTracker keys = new KeyStateTracker();
        keys.press(keyCode, false);
        field.handleKey(keys);
        field.handleKey(new KeyStateTracker());
    }

    @Test
    public void holdingKey3TypesTheDigitWithTheRussianKeys() {
        TestScreen screen = new TestScreen(240, 320);
        T9TextField field = field(screen);
        field.setKeyLayoutByLocale("ru");
        KeyStateTracker keys = new KeyStateTracker();
        keys.press(KEY_3, false);
        field.handleKey(keys);
        screen.now = 1000; // held past the 750 ms repeat
        // The same held snapshot handled again at clock 1000 counts as a hold, and the field ends
        // up with only the digit.
        field.handleKey(keys);
        assertEquals("3", field.getText());
    }

    @Test
    public void aTapAfterSetTextTypesOverTheNewText() {
        T9TextField field = field(new TestScreen(240, 320));
        tap(field, KEY_2);
        // setText replaces the text, and the next tap of 2 gives "a" alone, not "xya".
        field.setText("xy");
        tap(field, KEY_2);
        assertEquals("a", field.getText());
    }

    @Test
    public void echoSetAfterAPaintMasksTheShownText() {
        TestScreen screen = new TestScreen(240, 320);
        T9TextField shown = new T9TextField(screen, TextStyles.plainSmallFont, 100);
        T9TextField masked = new T9TextField(screen, TextStyles.plainSmallFont, 100);
        shown.setText("abc");
        paint(shown);
        // shown gets its echo after a paint, and masked gets it before its text; both must paint
        // the same masked pixels.
        shown.setEcho('*');
        masked.setEcho('*');
        masked.setText("abc");
        assertArrayEquals(paint(masked), paint(shown));
    }
}
