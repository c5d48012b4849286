/*
 * setRegion clamps a rectangle to the image, apply copies its pixels, and toImage builds an image
 * with alpha from them. They must be called in that order: apply needs the region and toImage
 * needs the pixels.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Cuts a rectangle out of an image; the region is clamped to the image.
 */
final class ImageCropper {
    private final Image source;
    private int x, y, width, height;
    private int[] pixels;

    ImageCropper(Image source) {
        this.source = source;
    }

    final void setRegion(int x, int y, int w, int h) {
        this.x = Math.max(0, x);
        this.y = Math.max(0, y);
        // In a 100-wide image, x 80 with w 50 gives width 20, while x -10 with w 50 gives x 0 and
        // width 50.
        width = Math.min(w, source.getWidth() - this.x);
        height = Math.min(h, source.getHeight() - this.y);
    }

    final void apply() {
        pixels = new int[width * height];
        source.getRGB(pixels, 0, width, x, y, width, height);
    }

    final Image toImage() {
        return Image.createRGBImage(pixels, width, height, true);
    }
}
