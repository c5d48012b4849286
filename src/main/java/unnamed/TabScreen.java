/*
 * Abstract feed row with an avatar, a title, a time-ago subtitle, a center picture and two tab
 * sprites. The constructor first runs the subclass hooks initContent and initLayers, then adds a
 * frame sprite and an avatar sprite with a tint overlay. It asks ImageCache to load the author's
 * image into the avatar, adds both labels and marks the row active. The focused and active flags
 * together decide whether the labels scroll. setAlpha fades the overlays and labels and swaps
 * which tab sprite is visible. Activating the row hands it to the ScreenListener.
 */
package unnamed;

import java.util.TimeZone;

import javax.microedition.lcdui.Image;

public abstract class TabScreen extends MenuItem
{
  /**
   * Loaded once when the class initialises and shared by every row.
   */
  protected static final Image unfocusedBlogBg = UrlResource.loadImage("/unfocused_blog_bg.png");
  protected static final Image unfocusedCommentBg = UrlResource.loadImage("/unfocused_comment_bg.png");
  protected static final Image unfocusedNotesBg = UrlResource.loadImage("/unfocused_notes_bg.png");
  protected static final Image unfocusedPhotoBg = UrlResource.loadImage("/unfocused_photo_bg.png");
  protected static final Image unfocusedBlogBgAlpha = UrlResource.loadImage("/unfocused_blog_bg_alpha.png");
  protected static final Image unfocusedCommentBgAlpha = UrlResource.loadImage("/unfocused_comment_bg_alpha.png");
  protected static final Image unfocusedNotesBgAlpha = UrlResource.loadImage("/unfocused_notes_bg_alpha.png");
  protected static final Image unfocusedPhotoBgAlpha = UrlResource.loadImage("/unfocused_photo_bg_alpha.png");
  private ScreenListener listener;
  private FeedItem dataSource;
  private BitmapSprite mainLayer;
  private BitmapSprite topBar;
  private BitmapSprite centerLayer;
  private BitmapSprite leftTab;
  private BitmapSprite rightTab;
  private ScrollingLabel titleLabel;
  private ScrollingLabel subtitleLabel;
  private AlphaImageBuilder focusCursor;
  private ImageTint avatarTint;
  private static int avatarSize = 50;
  private int flags;
  private static int FLAG_FOCUSED = 1;
  /**
   * The two flags are separate bits, so a row that is both focused and active has flags equal to
   * 3.
   */
  private static int FLAG_ACTIVE = 2;
  private int alpha = 255;

  public TabScreen(BaseScreen screen, ScreenListener listener, FeedItem dataSource)
  {
    super(screen);
    this.listener = listener;
    this.dataSource = dataSource;
    // The hooks run after listener and dataSource are set but before the frame, the avatar and the
    // labels exist, so they must not use those.
    this.initContent();
    this.initLayers();
    this.topBar = new BitmapSprite(this.owner, ImageAssets.polaroid50);
    // Sprite positions are pixels shifted left by 8, so -19200 places the frame at -75 px,
    // opposite the center layer at +75 px.
    this.topBar.setPosition(-19200, 0);
    this.addChild(this.topBar);
    this.mainLayer = new BitmapSprite(this.owner, ImageAssets.silhouette50);
    // The tint is built from the silhouette image and the mask; setAlpha later fades it with the
    // rest of the row.
    this.avatarTint = new ImageTint(this.mainLayer.getCurrentImage(), ImageAssets.photoMask50);
    this.mainLayer.setOverlay(this.avatarTint);
    this.mainLayer.enableOverlay();
    this.mainLayer.setPosition(-19200, 0);
    // The avatar sprite, the author image URL and a ThumbnailLoader for this row are handed to the
    // shared ImageCache.
    ImageCache.getInstance().load(this.mainLayer, this.dataSource.getFromImage(), new ThumbnailLoader(this, this.dataSource.getFromImage()), 0, 0, true);
    this.addTitleBar();
    this.addSubtitle();
    // Set last because setFlag updates both labels, which exist only from this point.
    this.setFlag(FLAG_ACTIVE, true);
  }

  /**
   * setTabLayers must have run first, since both tabs are used here without a null check.
   */
  public void setAlpha(int alpha)
  {
    this.alpha = alpha;

    if (this.focusCursor != null)
    {
      this.focusCursor.setAlpha(alpha);
    }

    if (this.avatarTint != null)
    {
      this.avatarTint.setAlpha(alpha);
    }

    // Above 191 the left tab shows, otherwise the right one. For example, 255 shows the left tab
    // and 128 the right.
    if (alpha > 191)
    {
      this.leftTab.setVisible(true);
      this.rightTab.setVisible(false);
    }
    else
    {
      this.leftTab.setVisible(false);
      this.rightTab.setVisible(true);
    }

    this.titleLabel.setAlpha(alpha);
    this.subtitleLabel.setAlpha(alpha);
  }

  public final void updateClock()
  {
    TimeZone zone = TimeZone.getDefault();
    // The current time is the device clock minus the raw zone offset, in seconds. With an offset
    // of +3600000 ms, one hour is taken off before comparing with the item's timestamp.
    this.subtitleLabel.setText(TextFont.formatTimeAgo(this.dataSource.timestamp, (System.currentTimeMillis() - zone.getRawOffset()) / 1000L));
  }

  protected abstract void initContent();

  protected abstract void initLayers();

  /**
   * Subclasses can override this to use a width other than the default 87.
   */
  protected void addTitleBar()
  {
    this.createTitle(87);
  }

  protected final void createTitle(int width)
  {
    ScrollingLabel label = new ScrollingLabel(this.owner, this.dataSource.getFrom(true), TextStyles.boldSmallFont, 0);
    this.titleLabel = label;
    label.setMarqueeWidth(width);
    label.setScrollMode(1);
    label.setFlags(36);
    label.refresh();
    label.setPosition(-11520, -768);
    this.addChild(label);
  }

  protected void addSubtitle()
  {
    this.createSubtitle(87);
  }

  protected final void createSubtitle(int width)
  {
    TimeZone zone = TimeZone.getDefault();
    ScrollingLabel label = new ScrollingLabel(this.owner, TextFont.formatTimeAgo(this.dataSource.timestamp, (System.currentTimeMillis() - zone.getRawOffset()) / 1000L), TextStyles.plainSmallFont, 0);
    this.subtitleLabel = label;
    label.setMarqueeWidth(width);
    label.setScrollMode(1);
    label.setFlags(20);
    label.refresh();
    label.setPosition(-11520, 768);
    this.addChild(label);
  }

  /**
   * Any earlier tabs are removed first. Both tabs sit at the origin, and setAlpha keeps only one
   * of them visible.
   */
  protected final void setTabLayers(BitmapSprite leftTab, BitmapSprite rightTab)
  {
    if (this.leftTab != null)
    {
      this.removeChild(this.leftTab);
    }

    this.leftTab = leftTab;
    leftTab.setFlags(3);
    leftTab.setPosition(0, 0);
    this.addChild(leftTab);
    if (this.rightTab != null)
    {
      this.removeChild(this.rightTab);
    }

    this.rightTab = rightTab;
    rightTab.setFlags(3);
    rightTab.setPosition(0, 0);
    this.addChild(rightTab);
  }

  protected final void setCenterLayer(BitmapSprite layer)
  {
    this.setCenterLayerAt(layer, 0, 0);
  }

  protected final void setCenterLayerAt(BitmapSprite layer, int offsetX, int offsetY)
  {
    if (this.centerLayer != null)
    {
      this.removeChild(this.centerLayer);
    }

    // A null layer, or one without an image, only removes the previous layer and adds nothing.
    if (layer != null && layer.getCurrentImage() != null)
    {
      this.centerLayer = layer;
      this.focusCursor = new AlphaImageBuilder(this.centerLayer.getCurrentImage());
      this.centerLayer.setOverlay(this.focusCursor);
      // A new overlay starts at full alpha, whatever alpha the row currently has.
      this.focusCursor.setAlpha(255);
      layer.setFlags(3);
      // offsets are given in pixels and stored shifted left by 8
      layer.setPosition(offsetX + 75 << 8, offsetY << 8);
      this.addChild(layer);
    }
  }

  protected final BitmapSprite getLeftTab()
  {
    return this.leftTab;
  }

  protected final BitmapSprite getCenterLayer()
  {
    return this.centerLayer;
  }

  protected final BitmapSprite getRightTab()
  {
    return this.rightTab;
  }

  public final void open()
  {
    this.onActivated();
  }

  /**
   * Tells the listener to open this row's entry; open takes the same path.
   */
  protected final void onActivated()
  {
    this.listener.onEntryOpened(this);
  }

  private void setFlag(int flag, boolean set)
  {
    if (set)
    {
      this.flags |= flag;
    }
    else
    {
      this.flags &= ~flag;
    }

    // Scrolling starts only when flags equal exactly 3; being focused alone (1) or active alone
    // (2) stops it.
    int current = this.flags;

    // labels only scroll while the screen is both focused and active
    if (current == (FLAG_FOCUSED | FLAG_ACTIVE))
    {
      this.titleLabel.setScrollMode(4);
      this.titleLabel.setScrollSpeed(20);
      this.subtitleLabel.setScrollMode(4);
      this.subtitleLabel.setScrollSpeed(20);
    }
    else
    {
      this.titleLabel.setScrollMode(1);
      this.titleLabel.setScrollSpeed(0);
      this.subtitleLabel.setScrollMode(1);
      this.subtitleLabel.setScrollSpeed(0);
    }
  }

  public final void setActive(boolean active)
  {
    this.setFlag(FLAG_ACTIVE, active);
  }

  public final void setFocused(boolean focused)
  {
    // The flag is updated before the superclass sees the focus change.
    this.setFlag(FLAG_FOCUSED, focused);
    super.setFocused(focused);
  }

  public final boolean handleKey(KeyStateTracker keys)
  {
    // Keys are never consumed here; activation reaches onActivated instead.
    return false;
  }

  public final boolean isFocusable()
  {
    return true;
  }

  public final FeedItem getDataSource()
  {
    return this.dataSource;
  }

  /**
   * Static accessors that expose private fields to other classes in the package.
   */
  static BitmapSprite getMainLayer(TabScreen screen)
  {
    return screen.mainLayer;
  }

  static int getAvatarSize()
  {
    return avatarSize;
  }

  static ImageTint getAvatarTint(TabScreen screen)
  {
    return screen.avatarTint;
  }

  static int getAlpha(TabScreen screen)
  {
    return screen.alpha;
  }
}
