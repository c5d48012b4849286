package unnamed;

import javax.microedition.lcdui.Graphics;

final class ImageOverlay extends ComponentGroup {
  private final CarouselView view;

  ImageOverlay(CarouselView v, BaseScreen ctx) {
    super(ctx);
    view = v;
  }

  /**
   * Clips to a clipWidth by clipHeight box centred on this group's screen position; >> 8 drops the
   * fixed-point fraction.
   */
  public final void paint(Graphics g) {
    setClip(       (this.getAbsoluteX() >> 8)  +   ((BaseScreen) owner).originX - view.clipWidth / 2,
    				(this.getAbsoluteY() >> 8) +   ((BaseScreen) owner).originY - view.clipHeight / 2,
    				view.clipWidth,
    				view.clipHeight);
    super.paint(g);
  }
}
