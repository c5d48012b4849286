package unnamed;

import javax.microedition.lcdui.Graphics;

final class ImageOverlay extends ComponentGroup {
  private final CarouselView view;

  ImageOverlay(CarouselView v, BaseScreen ctx) {
    super(ctx);
    view = v;
  }

  /**
   * Clips to a depth by itemWidth box centred on this group's screen position; >> 8 drops the
   * fixed-point fraction.
   */
  public final void paint(Graphics g) {
    setClip(       (this.getAbsoluteX() >> 8)  +   ((BaseScreen) owner).originX - view.depth / 2,
    				(this.getAbsoluteY() >> 8) +   ((BaseScreen) owner).originY - view.itemWidth / 2,
    				view.depth,
    				view.itemWidth);
    super.paint(g);
  }
}
