/*
 * Loads stretch templates from a test resource that contains a bad line, paints sprites built from
 * them onto a white 20x20 image, and checks single pixels. It also checks that ImageScaler
 * rebuilds its output for a new picture, and how it handles one-pixel and empty pictures. The
 * @BeforeClass load installs the loader as ResourceRegistry.registry, and the painting tests read
 * templates from it through getResource, so those tests depend on that load.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Template lines from a test-local file (a 3x3 frame: red border, clear centre) and the sizes the
 * sprites then draw at; pictures scaled to a size.
 */
public class StretchTemplateTest {
    private static StretchTemplateLoader loader;

    @BeforeClass
    public static void load() {
        Emulator.start();
        Logger.init("");
        loader = new StretchTemplateLoader();
        // The load reports failure, yet the keys read before the bad line stay registered, as
        // loadingStopsAtTheFirstBadLine shows.
        assertFalse("a bad line fails the load", loader.loadFromResource("/unnamed/templates.txt"));
        ResourceRegistry.registry = loader;
    }

    @Test
    public void loadingStopsAtTheFirstBadLine() {
        assertNotNull(ResourceRegistry.getResource("Frame"));
        assertNotNull(ResourceRegistry.getResource("Bar"));
        // "Bad" is the failing entry and "After" follows it, so neither is registered.
        assertNull(ResourceRegistry.getResource("Bad"));
        assertNull(ResourceRegistry.getResource("After"));
    }

    @Test
    public void repeatPartsStretchToExactlyTheSpriteSize() {
        // A 10x7 sprite at (2, 3) covers x 2..2+10-1 = 11 and y 3..3+7-1 = 9, so row 10 and column
        // 12 lie just outside it.
        int[] px = paint("Frame", 10, 7);
        // The border runs along x 2..11 and y 3..9, the centre stays clear, nothing is drawn past
        // the sprite.
        for (int x = 2; x <= 11; x++) {
            assertRed(px, x, 3);
            assertRed(px, x, 9);
        }
        for (int y = 3; y <= 9; y++) {
            assertRed(px, 2, y);
            assertRed(px, 11, y);
        }
        assertBlank(px, 6, 6);
        assertBlank(px, 12, 5);
        assertBlank(px, 5, 10);
    }

    @Test
    public void fixedPartsAcceptOnlyTheirOwnSize() {
        int[] px = paint("Bar", 3, 5);
        // The corners of a 3x5 sprite at (2, 3) are (2, 3) and (2+3-1, 3+5-1) = (4, 7), and (4, 8)
        // is one row below.
        assertRed(px, 2, 3);
        assertRed(px, 4, 7);
        assertBlank(px, 4, 8);
        // At width 4 instead of Bar's 3, not even the top-left corner is painted.
        assertBlank(paint("Bar", 4, 5), 2, 3);
        assertBlank(paint("Frame", 1, 7), 2, 3);
    }

    @Test
    public void aScalerGivenANewPictureScalesThatOne() {
        ImageScaler scaler = new ImageScaler();
        scaler.setPixels(new int[] {0xFF0000, 0xFF0000, 0xFF0000, 0xFF0000}, 2, 2);
        scaler.setSize(4, 4);
        // Index 5 of the 4x4 output is pixel (1, 1), since 1*4+1 = 5.
        assertEquals(0xFF0000, scaler.getPixels()[5]);
        // There is no second setSize here, so the scaler must rebuild from the new pixels at the
        // size already set.
        scaler.setPixels(new int[] {0x0000FF, 0x0000FF, 0x0000FF, 0x0000FF}, 2, 2);
        assertEquals(0x0000FF, scaler.getPixels()[5]);
    }

    @Test
    public void aOnePixelPictureScalesToItsColourAndNoPictureToNothing() {
        ImageScaler scaler = new ImageScaler();
        scaler.setPixels(new int[] {0xFF0000}, 1, 1);
        scaler.setSize(2, 2);
        assertArrayEquals(new int[] {0xFF0000, 0xFF0000, 0xFF0000, 0xFF0000}, scaler.getPixels());
        // An empty picture scaled to 0x0 must give an empty array.
        scaler.setPixels(new int[0], 0, 0);
        scaler.setSize(0, 0);
        assertEquals(0, scaler.getPixels().length);
    }

    /** Paints the template at (2, 3) in a w x h sprite on a white 20x20 image. */
    private static int[] paint(String key, int w, int h) {
        TestScreen screen = new TestScreen(20, 20);
        StretchBitmapSprite sprite = new StretchBitmapSprite(screen, ResourceRegistry.getResource(key));
        sprite.setFlags(20);
        sprite.setSize(w, h);
        // Coordinates go in shifted left by 8 bits: 2 << 8 = 512 places the sprite at pixel x 2,
        // as the pixel checks require.
        sprite.setPosition(2 << 8, 3 << 8);
        sprite.adjustToCamera(new ViewState());
        Image img = Image.createImage(20, 20);
        Graphics g = img.getGraphics();
        sprite.paint(g);
        int[] px = new int[400];
        img.getRGB(px, 0, 20, 0, 0, 20, 20);
        return px;
    }

    private static void assertRed(int[] px, int x, int y) {
        // Alpha is masked off so only RGB is compared, and the index is y*20+x: for example (11,
        // 9) is 191.
        assertEquals("pixel " + x + "," + y, 0xFF0000, px[y * 20 + x] & 0xFFFFFF);
    }

    private static void assertBlank(int[] px, int x, int y) {
        assertEquals("pixel " + x + "," + y, 0xFFFFFF, px[y * 20 + x] & 0xFFFFFF);
    }
}
