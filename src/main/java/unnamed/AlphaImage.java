package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Tile of a TiledImage holding an RGB image; below full alpha it is drawn through a copy whose
 * pixel alphas are scaled, rebuilt only when the alpha changes.
 */
final class AlphaImage implements AlphaDrawable {
    private final TiledImage owner;
    private final Image image;
    private Image faded;
    private int fadedAlpha;

    AlphaImage(TiledImage owner, Image image) {
        this.owner = owner;
        this.image = image;
    }

    public final void paint(Graphics g, int x, int y, int width, int height, int alpha) {
        if (alpha >= 255) {
            TiledImage.tileImage(owner, g, image, x, y, width, height);
        } else if (alpha > 0) {
            if (faded == null || fadedAlpha != alpha) {
                int w = image.getWidth();
                int h = image.getHeight();
                int[] px = new int[w * h];
                image.getRGB(px, 0, w, 0, 0, w, h);
                for (int i = 0; i < px.length; i++) {
                    px[i] = (px[i] & 0xFFFFFF) | ((px[i] >>> 24) * alpha / 255) << 24;
                }
                faded = Image.createRGBImage(px, w, h, true);
                fadedAlpha = alpha;
            }
            TiledImage.tileImage(owner, g, faded, x, y, width, height);
        }
    }

    /**
     * Per channel c0 + (c1 - c0) * w / 256, alpha included; w runs from 0 to 255.
     */
    static int blendArgb(int c0, int c1, int w) {
        return blend(c0, c1, w, 24) << 24 | blendRgb(c0, c1, w);
    }

    /**
     * As blendArgb for red, green and blue; the result has alpha 0.
     */
    static int blendRgb(int c0, int c1, int w) {
        return blend(c0, c1, w, 16) << 16 | blend(c0, c1, w, 8) << 8 | blend(c0, c1, w, 0);
    }

    private static int blend(int c0, int c1, int w, int shift) {
        int a = c0 >>> shift & 0xFF;
        return a + (((c1 >>> shift & 0xFF) - a) * w >> 8);
    }
}
