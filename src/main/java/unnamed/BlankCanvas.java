/*
 * Canvas whose paint draws nothing, so the screen stays unpainted.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class BlankCanvas extends Canvas
{
    public final void paint(Graphics g)
    {
        // Does nothing
    }
}
