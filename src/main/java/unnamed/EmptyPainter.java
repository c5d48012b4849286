/*
 * Drawable whose paint ignores every argument and draws nothing, for places where a painter is
 * required.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class EmptyPainter implements AlphaDrawable

{ public final void paint(Graphics g, int x, int y, int width, int height, int alpha)
    {
    }

    private EmptyPainter(byte b)
    {
    }

    EmptyPainter()
    {
      this((byte) 0);
    }
}
