package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Fade filter with a mask: the mask's alpha cuts the shape (a rounded photo frame, for example).
 */
final class ImageTint extends AlphaImageBuilder {
    ImageTint(Image source, Image mask) {
        super(source);
        setMask(mask);
    }
}
