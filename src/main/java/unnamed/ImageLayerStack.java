/*
 * Chains filters: the source image's ARGB pixels pass through each added layer in order, each
 * layer taking the previous one's output pixels and size. The result is cached until the dirty
 * flag is raised again by setPixels, setImage or addLayer. paint runs the chain if needed and
 * draws the final pixels with alpha.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageLayerStack
  implements ImageFilter {

  private Vector layers = new Vector();
  private int[] pixels;

  private int[] outPixels;
  private int outWidth;
  private int outHeight;
  private int inWidth;
  private int inHeight;
  public boolean dirty;


  public ImageLayerStack(Image image) {
    setImage(image);
  }

  public ImageLayerStack() {
  }


  public final void addLayer(ImageFilter layer) {
    this.layers.addElement(layer);
    this.dirty = true;
  }

  public final void setImage(Image image) {
    if (image == null) {
      return;
    }
    int width = image.getWidth();
    int height = image.getHeight();
    // getRGB fills the array row by row with a stride equal to the width, which is the layout
    // every layer expects.
    int[] argb = new int[width*height];
    image.getRGB(argb, 0, width, 0, 0, width, height);
    setPixels(argb, width, height);
  }

  public final void setPixels(int[] pixels, int width, int height) {
    this.pixels = pixels;
    this.inWidth = width;
    this.inHeight = height;
    this.outWidth = width;
    this.outHeight = height;
    // This zeroed buffer is what getPixels returns until apply first runs, after which apply
    // replaces it.
    this.outPixels = new int[width*height];
    this.dirty = true;
  }

  public final int[] getPixels() {
    return this.outPixels;
  }

  public final int getWidth() {
    return this.outWidth;
  }

  public final int getHeight() {
    return this.outHeight;
  }

  public final void apply() {
    if (!this.dirty) {
        return;
    }
    int[] source = this.pixels;

    // With no layers, the output is the input array itself at the input size.
    this.outPixels = source;
    this.outWidth = this.inWidth;
    this.outHeight = this.inHeight;

    // each layer filters the output of the previous one
    for (int i = 0; i < this.layers.size(); i++) {
      ImageFilter layer;
      (layer = (ImageFilter) this.layers.elementAt(i)).setPixels(this.outPixels, this.outWidth, this.outHeight);
      layer.apply();

      this.outPixels = layer.getPixels();
      this.outWidth = layer.getWidth();
      this.outHeight = layer.getHeight();
    }
    // Later apply and paint calls reuse this result; because dirty is public, a caller can also
    // force a rerun.
    this.dirty = false;
  }

  public final void paint(Graphics g, int x, int y) {
    apply();
    PixelBuffer.drawRGB(g, this.outPixels, 0, this.outWidth, x, y, this.outWidth, this.outHeight, true);
  }

}
