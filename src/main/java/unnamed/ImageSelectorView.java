/*
 * List item that shows an image and a scrolling title, with a red selector frame that appears only
 * while the item has focus. Activating the item hands it to its PhotoGalleryPage through
 * onItemSelected. Key input is not consumed here.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class ImageSelectorView extends ActivatableItem
{
  private BitmapSprite imageLayer;
  private ScrollingLabel titleLabel;
  private StretchBitmapSprite selector;
  private final PhotoGalleryPage page;

  ImageSelectorView(PhotoGalleryPage owner, String title, Image image)
  {
    super(owner.owner);
    this.page = owner;
    this.imageLayer = new BitmapSprite(this.owner, image);
    this.imageLayer.setFlags(6);
    // BitmapSprite positions are pixels shifted left by 8, so -23040 is -90 px and -512 is -2 px.
    this.imageLayer.setPosition(-23040, -512);
    this.imageLayer.setVisible(true);
    this.addChild(this.imageLayer);
    this.titleLabel = new ScrollingLabel(this.owner, title, TextStyles.plainSmallFont, TextStyles.plainSmallFont, 16777215);
    this.titleLabel.setFlags(6);
    this.titleLabel.setPosition(-16640, -512);
    this.titleLabel.setClipWidth(206);
    this.addChild(this.titleLabel);
    this.selector = new StretchBitmapSprite(this.owner, ResourceRegistry.getResource("RedSelector"));
    this.selector.setSize(206, 34);
    this.selector.setVisible(false);
    this.selector.setPositionWithPadX(this.selector.x, this.selector.y, -10);
    this.addChild(this.selector);
    // The item is as wide as the selector and 10 px shorter, so 206 x 34 gives 206 x 24.
    this.setSize(this.selector.width, this.selector.height - 10);
  }

  protected final void onActivated()
  {
    this.page.onItemSelected(this);
  }

  public final boolean handleKey(KeyStateTracker keys)
  {
    // Returning false leaves every key to other handlers.
    return false;
  }

  public final boolean isFocusable()
  {
    return true;
  }

  public final void onFocusGained()
  {
    this.selector.setVisible(true);
  }

  public final void onFocusLost()
  {
    this.selector.setVisible(false);
  }
}
