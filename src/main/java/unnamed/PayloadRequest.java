package unnamed;

import java.util.Vector;

/**
 * Image request carrying raw bytes and an item vector besides its label.
 */
final class PayloadRequest extends ImageRequest
{
  byte[] data;
  Vector items;

  public PayloadRequest(byte[] data, Vector items, String text, BitmapSprite sprite, ResultListener listener, boolean flag)
  {
    super(text, sprite, listener, flag);
    this.data = data;
    this.items = items;
  }
}
