package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A panel for holding and displaying an image.  
 */
public final class ImagePanel extends ButtonWidget {

    /**
     * The image of this panel.
     */
    public BitmapSprite imageItem;

    /**
     * The byte argument is ignored; it only selects this public constructor.
     */
    public ImagePanel(BaseScreen screen, String style, Image image, IntListener listener, byte unused) {
        this(screen, style, image, listener);
    }

    /**
     * Creates a new image panel.
     * @param image the image to display.
     */
    private ImagePanel(BaseScreen screen, String style, Image image, IntListener listener) {
        // The panel always has a fixed 210 x 210 size.
        super(screen, style, 210, 210, listener);
        imageItem = new BitmapSprite(screen, image);
        addChild(imageItem);
    }

    final void setState(int state) {


        // States 0 and 1 turn the label black before the state is applied. Other states only pass
        // through.
        switch (state) {
            case 0:
                setLabelBlack();
                break;
            case 1:
                setLabelBlack();
                break;
        }
        super.setState(state);
    }
}
