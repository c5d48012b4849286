/*
 * Loads the source image on first use and slices it by the layout's row heights and column widths.
 * Each tile keeps the cheapest painter that fits it: nothing for a fully transparent tile, a fill
 * for an opaque tile of one colour, and an RGB image otherwise. draw paints the tiles at the sizes
 * given by its widths and heights, walking them in the same row-major order, so those vectors must
 * have as many entries as the layout's. tileImage repeats an image over a rectangle and clips any
 * partial copies.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image cut into a grid: rowHeights gives the row heights and columnWidths the column widths. Tiles
 * are stored row-major.
 */
public final class TiledImage {
  private boolean loaded;
  /**
   * loaded means a load was attempted; done means slicing has finished or failed.
   */
  private boolean done;
  private String imagePath;
  private Image image;
  public WeightedScale tileLayout;
  private Vector tiles;
  
  public TiledImage(String imagePath, WeightedScale tileLayout, byte flags) {
    this(imagePath, tileLayout);
  }
  
  private TiledImage(String imagePath, WeightedScale tileLayout) {
    this.imagePath = imagePath;
    this.image = null;
    this.tileLayout = tileLayout;
    this.loaded = false;
    this.done = false;
  }
  
  /**
   * Runs only once, one thread at a time (a screen being built and one being painted may share a
   * template). The done flag is set after any attempt, so later calls return immediately,
   * and the source image is released after slicing.
   */
  public final synchronized void loadTiles() {
    if (done)
      return;
    if (!loaded) {
      image = UrlResource.loadImage(imagePath);
      loaded = true;
      if (image == null) {
        Logger.logError(this, "getTiles: Failed to load image: " + imagePath);
      }
    }
    if (image == null) {
      tiles = null;
    } else {
      int rowCount = tileLayout.rowHeights.size();
      int colCount = tileLayout.columnWidths.size();
      Vector tileList = new Vector(rowCount * colCount);
      int srcRectY = 0;
      for (int row = 0; row < rowCount; row++) {
        int rowHeight = ((Integer)tileLayout.rowHeights.elementAt(row)).intValue();
        int srcRectX = 0;
        for (int col = 0; col < colCount; col++) {
          int colWidth = ((Integer)tileLayout.columnWidths.elementAt(col)).intValue();
          int[] rgbBuf = new int[colWidth * rowHeight];
          // With rows [4, 10, 4] and columns [4, 20, 4] there are nine tiles, and the middle one
          // is read from x 4, y 4 at 20x10.
          image.getRGB(rgbBuf, 0, colWidth, srcRectX, srcRectY, colWidth, rowHeight);
          AlphaDrawable tile = createTile(rgbBuf, colWidth, rowHeight);
          tileList.addElement(tile);
          srcRectX += colWidth;
        }
        srcRectY += rowHeight;
      }
      tiles = tileList;
      // Dropping the source image leaves only the per-tile copies in memory.
      image = null;
    }
    done = true;
  }
  
  private AlphaDrawable createTile(int[] colors, int width, int height) {
    int colorCount = width * height;
    int firstColor = colors[0] & 0xFFFFFF;
    boolean constRgb = true;
    boolean allTransparent = true;
    boolean translucent = false;
    // The scan runs from the last pixel back to the first. It stops early once the tile is known
    // to have varying colour and some translucency, because the outcome is then fixed as a
    // translucent RGB image.
    for (int i = colorCount - 1; i >= 0; i--) {
      int argb;
      int alpha = (argb = colors[i]) >>> 24;
      int rgb = argb & 0xFFFFFF;
      if (rgb != firstColor) {
        constRgb = false;
      }
      if (alpha < 255) {
        translucent = true;
      }
      if (alpha > 0) {
        allTransparent = false;
      }
      if (allTransparent || constRgb) {
        continue;
      }
      if (translucent)
        break;
    }
    // This needs every pixel to have alpha 0.
    if (allTransparent)
      return new EmptyPainter();
    // One colour with every alpha at 255 can be painted as a plain fill of that colour.
    if (constRgb && !translucent) {
      return new FadedFill(this, firstColor);
    }
    // Alpha is processed only when some pixel is below 255.
    Image newImg = Image.createRGBImage(colors, width, height, translucent);
    return new AlphaImage(this, newImg);
  }
  
  public final void draw(Graphics g, int baseX, int baseY, Vector widths, Vector heights, int alpha) {
    // A non-positive alpha returns before anything is loaded.
    if (alpha <= 0)
      return;
    loadTiles();
    if (tiles == null)
      return;
    int rows = heights.size();
    int cols = widths.size();
    int col;
    int row;
    int index = 0;
    int y = baseY;
    for (row = 0; row < rows; row++) {
      int x = baseX;
      int rowHeight = ((Integer)heights.elementAt(row)).intValue();
      for (col = 0; col < cols; col++) {
        int width = ((Integer)widths.elementAt(col)).intValue();
        // index walks the tiles row-major, matching the order in loadTiles.
        AlphaDrawable tile = (AlphaDrawable)tiles.elementAt(index++);
        tile.paint(g, x, y, width, rowHeight, alpha);
        x += width;
      }
      y += rowHeight;
    }
  }
  
  static void tileImage(TiledImage tiledImage, Graphics g, Image img, int x, int y, int width, int height) {
    int iw = img.getWidth();
    int ih = img.getHeight();
    // An exact size is drawn once; anchor 20 is Graphics.TOP | Graphics.LEFT.
    if (width == iw && height == ih) {
      g.drawImage(img, x, y, 20);
      return;
    }
    
    int savedClipX = 0, savedClipY = 0;
    int savedClipW = 0, savedClipH = 0;
    // A clip is needed only when the area is not a whole multiple of the image. For example, width
    // 50 with a 16-wide image draws copies at 0, 16, 32 and 48, and the last is cut at 50.
    // clipRect narrows the current clip, which is restored afterwards.
    boolean clipNeeded = width % iw != 0 || height % ih != 0;
    if (clipNeeded) {
      savedClipX = g.getClipX();
      savedClipY = g.getClipY();
      savedClipW = g.getClipWidth();
      savedClipH = g.getClipHeight();
      g.clipRect(x, y, width, height);
    }
    int startX = x;
    int startY = y;
    int endX = startX + width;
    int endY = startY + height;
    // Always draws at least one copy, even for an empty area
    do {
      x = startX;
      do {
        g.drawImage(img, x, y, 20);
      } while ((x += iw) < endX);
    } while ((y += ih) < endY);
    if (clipNeeded) {
      g.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
    }
  }
}
