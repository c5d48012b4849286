/*
 * Contract for a pixel filter: it takes an image or raw ARGB pixels with their size, processes
 * them in apply, then exposes the resulting pixels and size and can paint them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public interface ImageFilter {
  public abstract void setImage(Image img);
  public abstract void setPixels(int[] pixels, int width, int height);
  public abstract int[] getPixels();
  public abstract int getWidth();
  public abstract int getHeight();
  public abstract void apply();
  public abstract void paint(Graphics g, int x, int y);
}
