package unnamed;

/**
 * A Carousel inside a group clipped to depth × itemWidth around its position.
 */
public final class CarouselView {
    public ComponentGroup root;
    public Carousel carousel;
    int depth;
    int itemWidth;

    public CarouselView(BaseScreen screen, AffectorManager affectors, int width) {
        carousel = new Carousel(screen, affectors);
        depth = width;
        itemWidth = 67;
        root = new ImageOverlay(this, screen);
        root.addChild(carousel.rootGroup);
    }
}
