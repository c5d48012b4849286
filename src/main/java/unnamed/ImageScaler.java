/*
 * Bilinear image scaler that works in 16.16 fixed point. setPixels stores the source and, if no
 * target size was set yet, makes the target the source size. setSize changes the target, and both
 * mark the result dirty. getPixels, toImage and paint rescale lazily when the result is dirty,
 * first blending along each source row into an intermediate buffer, then down the columns of that
 * buffer into the output.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageScaler
  implements ImageFilter {

  private int[] sourcePixels;
  private int[] scaledPixels;
  private int scaledWidth = 0;
  private int scaledHeight = 0;
  private int sourceWidth;
  private int sourceHeight;
  private boolean dirty;
  private boolean hasAlpha;


  public ImageScaler(Image image) {
    setImage(image);
  }

  public ImageScaler() {
  }

  public final void setImage(Image image) {
    if (image == null) {
      return;
    }
    int width = image.getWidth();
    int height = image.getHeight();
    int[] pixels = new int[width*height];
    image.getRGB(pixels, 0, width, 0, 0, width, height);
    setPixels(pixels, width, height);
  }

  public final void setPixels(int[] pixels, int width, int height) {
    this.sourcePixels = pixels;
    this.sourceWidth = width;
    this.sourceHeight = height;
    // New pixels always need scaling again, even at an unchanged target size.
    this.dirty = true;
    // hasAlpha becomes true as soon as any pixel's top byte is nonzero, so it stays false only
    // when every pixel's alpha byte is 0.
    this.hasAlpha = false;
    int count = width*height;
    for (int i = 0; i < count; i++) {
      if ((pixels[i]& -16777216) != 0) {
        this.hasAlpha = true;
        break;
      }
    }
    // The first pixels set the target to the source size unless setSize already gave a nonzero
    // width and height.
    if (this.scaledWidth == 0 || this.scaledHeight == 0) {
      setSize(width, height);
    }
  }

  /**
   * getPixels rescales first when the result is dirty, so the image always matches the current
   * target size.
   */
  public final Image toImage() {
    return Image.createRGBImage(getPixels(), this.scaledWidth, this.scaledHeight, this.hasAlpha);
  }

  public final int[] getPixels() {
    if (this.dirty) {
      apply();
    }
    return this.scaledPixels;
  }

  public final int getWidth() {
    return this.scaledWidth;
  }

  public final int getHeight() {
    return this.scaledHeight;
  }

  public final void setSize(int width, int height) {
    // An unchanged size leaves dirty as it is, so a cached result is not rebuilt.
    if (width == this.scaledWidth && height == this.scaledHeight) {
      return;
    }
    this.scaledWidth = width;
    this.scaledHeight = height;
    this.dirty = true;
  }

  // bilinear scaling in 16.16 fixed point: first horizontally, then vertically
  public final void apply() {
    // The output buffer is reused while its length still matches the target area.
    if (this.scaledPixels == null || this.scaledPixels.length != this.scaledWidth * this.scaledHeight) {
        this.scaledPixels = new int[this.scaledWidth * this.scaledHeight];
    }
    // An empty target, such as the half size of a bubble that has no mood icon, has no pixels.
    if (this.scaledWidth == 0 || this.scaledHeight == 0) {
      this.dirty = false;
      return;
    }
    int[] source = this.sourcePixels;
    int srcWidth = this.sourceWidth;
    int srcHeight = this.sourceHeight;
    int[] target = this.scaledPixels;
    int dstWidth = this.scaledWidth;
    int dstHeight = this.scaledHeight;
    boolean alpha = this.hasAlpha;

    // The intermediate buffer holds the horizontal pass: every source row, already scaled to
    // dstWidth columns.
    int[] rows = new int[dstWidth*srcHeight];
    // The step spans the source from its first pixel to its last; e.g. srcWidth 101 to dstWidth 50
    // gives (100<<16)/50, two pixels per step, and with the half-step start the samples fall at 1,
    // 3, … 99, so index+1 stays at or below 100.
    int stepX = (srcWidth - 1 << 16) / dstWidth;
    int stepY = (srcHeight - 1 << 16) / dstHeight;
    int row = 0;
    // Starting half a step in centres the samples rather than aligning them on the left or top
    // edge.
    int startX = stepX >> 1;
    int startY = stepY >> 1;
    // A source one pixel wide or tall has no neighbour on that axis, so the pixel blends with
    // itself.
    int nextX = srcWidth > 1 ? 1 : 0;
    // The vertical neighbour is one intermediate row down, and intermediate rows are dstWidth
    // long.
    int nextY = srcHeight > 1 ? dstWidth : 0;
    while (row < srcHeight) {
      int posX = startX;
      int col = 0;
      int rowOffset = row * dstWidth;
      int srcOffset = row * srcWidth;
      while (col < dstWidth) {
        // The integer part picks the left pixel, and the 16-bit fraction shifted right by 8 gives
        // a 0–255 weight for blending it with its right neighbour.
        int index = posX >> 16;
        if (alpha) {
          rows[col + rowOffset] = AlphaImage.blendArgb(source[index + srcOffset], source[index + nextX + srcOffset], posX - (index << 16) >> 8);
        } else {
          rows[col + rowOffset] = AlphaImage.blendRgb(source[index + srcOffset], source[index + nextX + srcOffset], posX - (index << 16) >> 8);
        }
        posX += stepX;
        col++;
      }
      row++;
    }
    int outRow = 0;
    int posY = startY;
    while (outRow < dstHeight) {
      int outOffset = outRow * dstWidth;
      // Each output row blends intermediate row index with the next one, weighted by the fraction
      // of posY in the same way.
      int index = posY >> 16;
      int inOffset = index * dstWidth;
      int col = 0;
      while (col < dstWidth) {
        if (alpha) {
          target[col + outOffset] = AlphaImage.blendArgb(rows[col + inOffset], rows[col + inOffset + nextY], posY - (index << 16) >> 8);
        } else {
          target[col + outOffset] = AlphaImage.blendRgb(rows[col + inOffset], rows[col + inOffset + nextY], posY - (index << 16) >> 8);
        }
        col++;
      }
      posY += stepY;
      outRow++;
    }
    this.dirty = false;
  }

  public final void paint(Graphics g, int x, int y) {
    if (this.dirty) {
      apply();
    }
    // Pixels are drawn with alpha processing only when hasAlpha was detected.
    PixelBuffer.drawRGB(g, this.scaledPixels, 0, this.scaledWidth, x, y, this.scaledWidth, this.scaledHeight, this.hasAlpha);
  }

}
