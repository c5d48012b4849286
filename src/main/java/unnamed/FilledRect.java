/*
 * Fills a rectangle in one color at the actor's x2, y2 when it is on screen; negative sizes are
 * stored as their absolute values, e.g. -30 becomes 30.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FilledRect extends Actor {
  public int color;
  
  private int width;
  private int height;
  
  public FilledRect(BaseScreen screen, int rectColor, int rectWidth, int rectHeight) {
    super(screen);
    color = rectColor;
    width = (rectWidth < 0 ? -rectWidth : rectWidth);
    height = (rectHeight < 0 ? -rectHeight : rectHeight);
  }
  
  @Override
  public final int getWidth() {
    return width;
  }
  
  @Override
  public final int getHeight() {
    return height;
  }
  
  @Override
  public final void paint(final Graphics g) {
    // Nothing is drawn while the actor is off screen.
    if(!super.isOnScreen())
      return;
    int X1 = x2;
    int Y1 = y2;
    g.setColor(color);
    g.fillRect(X1, Y1, width, height);
  }
}
