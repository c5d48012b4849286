/*
 * Keeps up to three images for an ImageCache owner, holding at most one image for each width and
 * height pair.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ImageHistory {
    
    private ImageCache owner;

    public Vector images;

    private ImageHistory(final ImageCache owner) {
        this.owner = owner;
        this.images = new Vector();
    }

    public ImageHistory(final ImageCache owner, final Image image) {
        this.owner = owner;
        this.images = new Vector();
        this.images.addElement(image);
    }

    /**
     * Shallow copy: a new Vector holding the same Image objects and the same owner, so later adds
     * to one history leave the other unchanged.
     */
    public final ImageHistory copy() {
        final ImageHistory h = new ImageHistory(owner);
        for (int i = 0; i < this.images.size(); i++) {
            h.images.addElement(this.images.elementAt(i));
        }
        return h;
    }

    public final void addImage(final Image image) {
        // An image of the same size takes over the stored one's slot and keeps its age; for
        // example, two 16x16 images never fill two slots.
        for (int i = 0; i < this.images.size(); i++) {
            final Image temp = (Image) this.images.elementAt(i);
            if (temp.getHeight() == image.getHeight() &&
                    temp.getWidth() == image.getWidth() ) {
                this.images.setElementAt(image, i);
                return;
            }
        }

        // Keep at most three images, dropping the oldest first
        if (this.images.size() >= 3) {
            this.images.removeElementAt(0);
        }

        this.images.addElement(image);
    }
}
