/*
 * Loads the bundled PNG images from the classpath into static fields once, when the class is first
 * used. Static initialisers run in source order, so every path is requested through
 * UrlResource.loadImage before any field can be read. Each field holds whatever loadImage returned
 * for its path.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageAssets {

  public static final Image silhouette = UrlResource.loadImage("/silhouette.png");
  /**
   * Fields ending in 50 hold the file of the same name with a _50 suffix, and the same holds for
   * photoMask50 and polaroid50.
   */
  public static final Image silhouette50 = UrlResource.loadImage("/silhouette_50.png");

  static {
    UrlResource.loadImage("/silhouette_32.png");
  }

  public static final Image photoMask = UrlResource.loadImage("/photo_mask.png");
  public static final Image photoMask50 = UrlResource.loadImage("/photo_mask_50.png");
  public static final Image photoShine = UrlResource.loadImage("/photo_shine.png");
  public static final Image photoSelector = UrlResource.loadImage("/photo_selector.png");
  public static final Image polaroid = UrlResource.loadImage("/polaroid.png");
  public static final Image polaroid50 = UrlResource.loadImage("/polaroid_50.png");
  public static final Image photoBg = UrlResource.loadImage("/photo_bg.png");
  public static final Image photoSelected = UrlResource.loadImage("/photo_selected.png");
  public static final Image talkBubble = UrlResource.loadImage("/talkbubble.png");
  public static final Image blogPencil = UrlResource.loadImage("/blog_pencil.png");
  public static final Image pin = UrlResource.loadImage("/pin.png");
  public static final Image photosExpandedBg = UrlResource.loadImage("/photos_expanded_bg.png");
  public static final Image backgroundNotes = UrlResource.loadImage("/background_notes.png");
  public static final Image backgroundGrey = UrlResource.loadImage("/background_grey.png");
  public static final Image blogExpandedBg = UrlResource.loadImage("/blog_expanded_bg.png");
  /**
   * The comment and message icons come as focused and unfocused pairs, each with an extra _blog
   * variant of the unfocused image.
   */
  public static final Image commentIconUnfocus = UrlResource.loadImage("/icon_comment_unfocus.png");
  public static final Image commentIconFocus = UrlResource.loadImage("/icon_comment_focus.png");
  public static final Image commentIconUnfocusBlog = UrlResource.loadImage("/icon_comment_unfocus_blog.png");
  public static final Image messageIconFocused = UrlResource.loadImage("/icon_message_focused.png");
  public static final Image messageIconUnfocused = UrlResource.loadImage("/icon_message_unfocused.png");
  public static final Image messageIconUnfocusedBlog = UrlResource.loadImage("/icon_message_unfocused_blog.png");

}
