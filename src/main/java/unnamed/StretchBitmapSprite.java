/*
 * Sprite that draws a TiledImage template stretched to a chosen width and height. Changing the
 * template or size marks it dirty and requests a redraw. On paint, a dirty sprite recomputes
 * column widths and row heights with WeightedScale.scaleValues, caches them in scaledX and
 * scaledY, and draws the template at x2, y2 with the current alpha. A size the template cannot
 * take is logged and nothing is drawn.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class StretchBitmapSprite extends Actor
{
  public TiledImage template;
  public int width;
  public int height;
  private boolean dirty;
  private Vector scaledX;
  private Vector scaledY;
  private int alpha = 255;

  public StretchBitmapSprite(BaseScreen screen)
  {
    this(screen, null);
  }

  public StretchBitmapSprite(BaseScreen screen, TiledImage template)
  {
    super(screen);
    this.setTemplate(template);
  }

  public final void setTemplate(TiledImage template)
  {
    this.template = template;

    if (this.template != null)
    {
      // Tiles are loaded when the template is set, before any paint needs them.
      this.template.loadTiles();
    }

    this.dirty = true;
    this.owner.requestRedraw();
  }

  public final void setSize(int width, int height)
  {
    this.width = width;
    this.dirty = true;
    this.owner.requestRedraw();
    this.height = height;
    this.dirty = true;
    this.owner.requestRedraw();
  }

  public final int getWidth()
  {
    return this.width;
  }

  public final int getHeight()
  {
    return this.height;
  }

  /**
   * This is the template's fixed (minimum) width, not the stretched width; it is 0 without a
   * template.
   */
  public final int getTemplateWidth()
  {
    return this.template == null ? 0 : this.template.tileLayout.fixedWidth;
  }

  public final void setAlpha(int alpha)
  {
    // A redraw is requested only when alpha actually changes.
    if (alpha != this.alpha)
    {
      this.alpha = alpha;
      this.owner.requestRedraw();
    }
  }

  public final void paint(Graphics graphics)
  {
    if (this.template == null)
    {
      Logger.logWarning(this, new StringBuffer().append("StretchBitmapTemplateSprite ").append(this).append(" displayed with no template").toString());
    }
    else if (this.isOnScreen())
    {
      // Off-screen paints skip this step, so sizes are computed only when the sprite is visible.
      if (this.dirty)
      {
        WeightedScale layout = this.template.tileLayout;
        int targetWidth = this.width;
        int targetHeight = this.height;

        // a fixed dimension cannot be stretched, and nothing can shrink below the minimum
        if (targetWidth >= layout.fixedWidth && targetHeight >= layout.fixedHeight && (layout.stretchableX ? true : targetWidth == layout.width) && (layout.stretchableY ? true : targetHeight == layout.height))
        {
          this.scaledX = WeightedScale.scaleValues(layout.columnWidths, layout.columnModes, layout.width, layout.fixedWidth, targetWidth);
          this.scaledY = WeightedScale.scaleValues(layout.rowHeights, layout.rowModes, layout.height, layout.fixedHeight, targetHeight);
          this.dirty = false;
        }
        else
        {
          Logger.logError(this, new StringBuffer().append("StretchBitmapTemplateSprite ").append(this).append(" cannot be stretched to wanted size; ").append(this.width).append("x").append(this.height).toString());
          // dirty stays true, so the check runs again on the next paint.
          return;
        }
      }

      this.template.draw(graphics, this.x2, this.y2, this.scaledX, this.scaledY, this.alpha);
    }
  }
}
