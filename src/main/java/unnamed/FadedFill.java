/*
 * Paints a rectangle in one colour at a given opacity. Alpha 255 or more fills it directly. Alpha
 * between 1 and 254 tiles a cached 16x16 translucent image through the owner. Zero or negative
 * alpha paints nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class FadedFill
  implements AlphaDrawable {

  private int fillColor;
  private int cachedAlpha;
  private Image alphaImage;
  private final TiledImage owner;


  public FadedFill(TiledImage owner, int color) {
    this.owner = owner;
    this.fillColor = color;
    this.cachedAlpha = 0;
    this.alphaImage = null;
  }

  public final void paint(Graphics g, int x, int y, int width, int height, int alpha) {
    if (alpha >= 255) {
      g.setColor(this.fillColor);
      g.fillRect(x,  y,  width,  height);
      // Dropping the tile after an opaque paint means the next translucent paint rebuilds it.
      this.alphaImage = null;
    } else if (alpha > 0) {
      // a 16x16 translucent tile, rebuilt only when the alpha changes
      if (this.alphaImage == null || this.cachedAlpha != alpha) {
        // The colour's own alpha byte is replaced by the given one; e.g. fillColor 0x336699 with
        // alpha 128 gives 0x80336699.
        int argb = this.fillColor & 0xFFFFFF | (alpha & 255) << 24;
        int[] tile = new int[256];
        for (int i = 0; i < 256; i++) {
          tile[i] = argb;
        }
        this.alphaImage = Image.createRGBImage(tile, 16, 16, true);
        this.cachedAlpha = alpha;
      }
      TiledImage.tileImage(this.owner, g, this.alphaImage, x, y, width, height);
    }
  }
}
