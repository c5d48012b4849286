/*
 * Keeps a source pixel array and a cached faded copy of it. setImage, setPixels, setMask and
 * setAlpha only store their input and mark the cache dirty; apply() rebuilds result from the
 * current inputs when dirty. getPixels and paint call apply first, so they see the latest settings
 * without a separate call. With no source, apply does nothing and paint draws only if an earlier
 * result exists.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Filter that fades its source by a global alpha from 0 to 255, and by a mask's alpha where a
 * mask is set (aligned at the top-left corner). The result is cached until a change.
 */
public class AlphaImageBuilder implements ImageFilter {
    private int[] source;
    private int[] result;
    private int width;
    private int height;
    /**
     * Starting at 255 means an unset global alpha leaves every source alpha as it is.
     */
    private int alpha = 255;
    private int[] mask;
    private int maskWidth;
    private int maskHeight;
    /**
     * Set by every setter and cleared only at the end of a rebuild in apply.
     */
    private boolean dirty;

    public AlphaImageBuilder() {
    }

    public AlphaImageBuilder(Image image) {
        setImage(image);
    }

    final void setMask(Image m) {
        // A null mask is ignored, so any mask set earlier stays in force.
        if (m != null) {
            maskWidth = m.getWidth();
            maskHeight = m.getHeight();
            mask = new int[maskWidth * maskHeight];
            m.getRGB(mask, 0, maskWidth, 0, 0, maskWidth, maskHeight);
            dirty = true;
        }
    }

    public final void setAlpha(int a) {
        // Setting the same alpha again keeps the cached result valid and avoids a rebuild.
        if (a != alpha) {
            alpha = a;
            dirty = true;
        }
    }

    public final void setImage(Image image) {
        if (image != null) {
            int w = image.getWidth();
            int h = image.getHeight();
            int[] px = new int[w * h];
            image.getRGB(px, 0, w, 0, 0, w, h);
            setPixels(px, w, h);
        }
    }

    public final void setPixels(int[] pixels, int w, int h) {
        // The array is held, not copied; later edits to it take effect only at the next rebuild,
        // which needs some setter to mark the builder dirty.
        source = pixels;
        width = w;
        height = h;
        dirty = true;
    }

    public final int[] getPixels() {
        apply();
        return result;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final void apply() {
        if (!dirty || source == null) {
            return;
        }
        // The result array is reused when the size matches, so changing only the alpha allocates
        // nothing.
        if (result == null || result.length != source.length) {
            result = new int[source.length];
        }
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                // Example: source alpha 200 and global alpha 128 give 200 * 128 / 255 = 100; a
                // mask alpha of 51 then gives 100 * 51 / 255 = 20.
                int a = (source[i] >>> 24) * alpha / 255;
                // Pixels beyond the mask's right or bottom edge are faded by the global alpha
                // only.
                if (mask != null && x < maskWidth && y < maskHeight) {
                    a = a * (mask[y * maskWidth + x] >>> 24) / 255;
                }
                result[i] = (source[i] & 0xFFFFFF) | a << 24;
            }
        }
        dirty = false;
    }

    public final void paint(Graphics g, int x, int y) {
        apply();
        if (result != null) {
            PixelBuffer.drawRGB(g, result, 0, width, x, y, width, height, true);
        }
    }
}
