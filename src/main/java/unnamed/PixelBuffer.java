/*
 * Holds a byte array together with the ImageHistory it came from and its creation time, plus
 * static helpers that paint into int pixel arrays. drawRGB trims a drawRGB call to the Graphics
 * clip. fillRect, fillHLine and fillVLine write a colour straight into a row-major buffer of
 * stride columns and height rows, clipping each shape to that buffer first.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PixelBuffer {
    ImageHistory source;
    byte[] data;

    /**
     * Set to wall-clock milliseconds by the two-argument constructor; the empty constructor leaves
     * it 0.
     */
    long created;

    PixelBuffer(ImageHistory source, byte[] data) {
        this.source = source;
        this.data = data;
        this.created = System.currentTimeMillis();
    }

    public PixelBuffer() {}

    /**
     * Graphics.drawRGB limited to the clip, as MIDP draws it. MicroEmulator's drawRGB does not
     * clip and throws for a pixel outside its image, so callers draw through this.
     */
    static void drawRGB(Graphics g, int[] rgb, int offset, int scan, int x, int y, int w, int h, boolean alpha) {
        int x0 = Math.max(x, g.getClipX());
        int y0 = Math.max(y, g.getClipY());
        int x1 = Math.min(x + w, g.getClipX() + g.getClipWidth());
        int y1 = Math.min(y + h, g.getClipY() + g.getClipHeight());
        if (x0 < x1 && y0 < y1) {
            // The source offset moves by the rows and columns cut off the top left. With x 10, y
            // 5, a clip starting at 12, 8 and scan 40, it becomes offset + 3 * 40 + 2 = offset +
            // 122.
            g.drawRGB(rgb, offset + (y0 - y) * scan + x0 - x, scan, x0, y0, x1 - x0, y1 - y0, alpha);
        }
    }

    public static void fillRect(int color, int[] buffer, int stride, int height, int x, int y, int width, int h) {
        // A negative origin shrinks the span by the overhang: x -3 with width 10 becomes x 0 with
        // width 7. A span that clips to zero or less skips the loops.
        if (x < 0) {
            width += x;
            x = 0;
        }
        if (y < 0) {
            h += y;
            y = 0;
        }
        if (x + width > stride) {
            width = stride - x;
        }
        if (y + h > height) {
            h = height - y;
        }
        int offset = x + y * stride;
        // pitch jumps from one row's last filled pixel to the first pixel of the next row.
        int pitch = stride - width;
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < width; col++) {
                buffer[offset++] = color;
            }
            offset += pitch;
        }
    }

    public static void fillHLine(int color, int[] buffer, int stride, int height, int x, int y, int width) {
        // A row outside the buffer draws nothing; after that only x and width need clipping.
        if (y < 0 || y >= height) {
            return;
        }
        if (x < 0) {
            width += x;
            x = 0;
        }
        if (x + width > stride) {
            width = stride - x;
        }
        int offset = x + y * stride;
        for (int col = 0; col < width; col++) {
            buffer[offset++] = color;
        }
    }

    public static void fillVLine(int color, int[] buffer, int stride, int height, int x, int y, int h) {
        // A column outside the buffer draws nothing; the offset then steps a whole stride per row.
        if (x < 0 || x >= stride) {
            return;
        }
        if (y < 0) {
            h += y;
            y = 0;
        }
        if (y + h > height) {
            h = height - y;
        }
        int offset = x + y * stride;
        for (int row = 0; row < h; row++) {
            buffer[offset] = color;
            offset += stride;
        }
    }

}
