/*
 * Wraps a Carousel in an ImageOverlay root and gives it a stretched selector bar, width × 24, as
 * its selection frame. Each time the selection moves, it shifts the carousel's root group up by
 * the current entry's marginY, so the list scrolls and the chosen entry stays at the bar.
 */
package unnamed;

/**
 * A Carousel inside a group clipped to clipWidth × clipHeight around its position; the chosen item
 * sits framed in the middle.
 */
public final class CarouselView implements Toggleable {
    public ComponentGroup root;
    public Carousel carousel;
    int clipWidth;
    int clipHeight;

    public CarouselView(BaseScreen screen, AffectorManager affectors, int width) {
        carousel = new Carousel(screen, affectors);
        clipWidth = width;
        // The clip height is fixed at 67 whatever the width.
        clipHeight = 67;
        root = new ImageOverlay(this, screen);
        root.addChild(carousel.rootGroup);
        StretchBitmapSprite selector = new StretchBitmapSprite(screen, ResourceRegistry.getResource("PopupSelector"));
        selector.setSize(width, 24);
        selector.setFlags(6);
        // Positions use 8 fractional bits: width 200 gives -100 << 8, that is -100 pixels, which
        // centres the bar horizontally.
        selector.setPosition(-width / 2 << 8, 0);
        carousel.setTarget(selector);
        carousel.addListener(this);
    }

    public final void onSelectionMoved(boolean instant) {
        if (carousel.currentItem != null) {
            carousel.rootGroup.setPosition(0, -carousel.currentItem.asElement().marginY);
        }
    }

    public final void resume() {
    }
}
