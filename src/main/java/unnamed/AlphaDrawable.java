package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One tile of a TiledImage, drawn over a width × height area at an alpha from 0 to 255.
 */
interface AlphaDrawable {
    void paint(Graphics g, int x, int y, int width, int height, int alpha);
}
