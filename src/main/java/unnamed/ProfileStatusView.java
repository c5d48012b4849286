/*
 * Shows a user's name, avatar, status, mood icon, time since the last update and unread mail count
 * in one of three layouts. The constructor builds every child sprite and label once and adds it to
 * the group. layoutSmall, layoutMedium and layoutLarge only resize, move, show or hide those
 * children and record viewMode as 1, 2 or 3. setUser copies a profile in, returns early when
 * nothing changed, refreshes the texts, reloads the avatar, rebuilds the mood icon's layer stack
 * and reapplies the current layout. setAlpha pushes one alpha value to every label and tint.
 */
package unnamed;

import java.util.TimeZone;

public final class ProfileStatusView extends ComponentGroup {
    /**
     * Holds 1 for small, 2 for medium or 3 for large, as set by the layout methods. setUser and
     * getContentHeight branch on it.
     */
    private int viewMode = 2;
    private String name = "";
    private String avatarUrl = "";
    private String status = "";
    private String mood = "";
    private String iconPath = "";
    /**
     * These values are the last ones taken from setUser and are compared there to detect a change.
     */
    private long timestamp;
    private int unreadCount;
    private boolean hasUnread;
    /**
     * The last value passed to setAlpha, 255 at first. It is reused when setUser rebuilds the mood
     * icon's tint.
     */
    private int alpha = 255;
    private ScrollingLabel nameLabel;
    private ScrollingLabel timeLabel;
    private ScrollingLabel statusLabel;
    private ScrollingLabel homeLabel;
    private BitmapSprite leftIcon;
    private BitmapSprite rightIcon;
    private BitmapSprite avatar;
    private ImageTint avatarBorder;
    private ImageScaler avatarSpring;
    private ImageLayerStack avatarAnimator;
    private BitmapSprite bubbleIcon;
    /**
     * The cached size of the current mood image, refreshed in setUser and read by the layouts to
     * center and scale the icon.
     */
    private int bubbleWidth;
    private int bubbleHeight;
    private AlphaImageBuilder bubbleTint;
    private ImageScaler bubbleSpring;
    private ImageLayerStack bubbleAnimator;
    private TwoLineHeader speechBubble;
    private StretchBitmapSprite unfocusedBar;
    private BitmapSprite envelopeIcon;
    private AlphaImageBuilder envelopeTint;
    private ScrollingLabel envelopeLabel;
    private BitmapSprite roamingIcon;
    private AlphaImageBuilder roamingTint;

    /**
     * The avatar's side length in each layout: 60 for large, 50 for medium and 26 for small.
     */
    private static int panelHeightMax = 60;
    private static int panelHeightMid = 50;
    private static int panelHeightMin = 26;

    public ProfileStatusView(BaseScreen screen) {
        super(screen);
        this.unfocusedBar = new StretchBitmapSprite(this.owner,
                ResourceRegistry.getResource("UnfocusedBar"));
        this.unfocusedBar.setSize(200, 50);
        // Positions carry 8 fractional bits, like the << 8 expressions below, so -6400 is -25 <<
        // 8.
        this.unfocusedBar.setPosition(0, -6400);
        this.unfocusedBar.setFlags(17);
        this.addChild(this.unfocusedBar);
        this.nameLabel = new ScrollingLabel(this.owner, "",
                TextStyles.boldSmallFont, 0xFFFFFF);
        this.nameLabel.setFlags(36);
        this.nameLabel.refresh();
        // -11520 is -45 << 8 and -768 is -3 << 8.
        this.nameLabel.setPosition(-11520, -768);
        this.nameLabel.setMarqueeWidth(85);
        this.nameLabel.setMaxLines(1);
        this.nameLabel.setViewHeight(30);
        this.addChild(this.nameLabel);
        this.timeLabel = new ScrollingLabel(this.owner, "",
                TextStyles.plainSmallFont, 0xFFFFFF);
        this.timeLabel.setFlags(20);
        this.timeLabel.refresh();
        this.timeLabel.setPosition(-11008, 768);
        this.timeLabel.setMarqueeWidth(85);
        this.timeLabel.setMaxLines(1);
        this.addChild(this.timeLabel);
        this.statusLabel = new ScrollingLabel(this.owner, "",
                TextStyles.plainSmallFont, 0xFFFFFF);
        this.statusLabel.setFlags(20);
        this.statusLabel.refresh();
        this.statusLabel.setPosition(-5888, -5120);
        this.statusLabel.setClipWidth(118);
        this.statusLabel.setMaxLines(2);
        this.statusLabel.setViewHeight(50);
        this.statusLabel.setScrollMode(1);
        this.addChild(this.statusLabel);
        this.leftIcon = new BitmapSprite(this.owner,
                ImageAssets.polaroid);
        this.leftIcon.setFlags(3);
        this.leftIcon.setVisible(false);
        this.addChild(this.leftIcon);
        this.rightIcon = new BitmapSprite(this.owner,
                ImageAssets.polaroid50);
        this.rightIcon.setFlags(3);
        this.rightIcon.setVisible(false);
        this.addChild(this.rightIcon);
        this.avatar = new BitmapSprite(this.owner,
                ImageAssets.silhouette);
        this.avatar.setFlags(20);
        // The avatar's layer stack wraps its current image with the mask tint and then the scaler.
        // The layouts resize the scaler and setAlpha changes the tint.
        this.avatarBorder = new ImageTint(null, ImageAssets.photoMask);
        this.avatarSpring = new ImageScaler();
        this.avatarAnimator = new ImageLayerStack(this.avatar
                .getCurrentImage());
        this.avatarAnimator.addLayer(this.avatarBorder);
        this.avatarAnimator.addLayer(this.avatarSpring);
        this.avatar.setOverlay(this.avatarAnimator);
        this.avatar.enableOverlay();
        this.speechBubble = new TwoLineHeader(owner, 115,
                "SpeechBubble", "SpeechBubbleSelector");
        this.speechBubble.autoSize = false;
        this.speechBubble.setTitle("");
        this.speechBubble.setSubtitle("");
        // Shift binds looser than + and unary minus, so this is (3 - originX) << 8: the left edge.
        this.speechBubble.setPosition(-this.owner.originX + 3 << 8, 6400);
        this.addChild(this.speechBubble);
        // The icon starts with no image given, and setUser rebuilds its layer stack once the mood
        // image is known.
        this.bubbleIcon = new BitmapSprite(this.owner);
        this.bubbleWidth = this.bubbleIcon.getWidth();
        this.bubbleHeight = this.bubbleIcon.getHeight();
        this.bubbleTint = new AlphaImageBuilder();
        this.bubbleTint.setAlpha(255);
        this.bubbleSpring = new ImageScaler();
        this.bubbleAnimator = new ImageLayerStack(this.bubbleIcon
                .getCurrentImage());
        this.bubbleAnimator.addLayer(this.bubbleSpring);
        this.bubbleAnimator.addLayer(this.bubbleTint);
        this.bubbleIcon.setOverlay(this.bubbleAnimator);
        this.bubbleIcon.setFlags(20);
        // The icon is centered on x 70. For a 20-wide image, (70 - 10) << 8 = 15360, and (-h << 8)
        // / 2 centers it on y 0.
        this.bubbleIcon.setPositionWithPadX(70 - this.bubbleWidth / 2
                << 8, (-this.bubbleHeight << 8) / 2, 1);
        this.addChild(this.bubbleIcon);
        this.homeLabel = new ScrollingLabel(this.owner, Localization
                .getString(77), TextStyles.plainSmallFont,
                0xFFFFFF);
        this.homeLabel.setFlags(6);
        this.homeLabel.refresh();
        this.homeLabel.setPosition(3840, -3072);
        this.addChild(this.homeLabel);
        // The envelope and its count label get the same position so the number sits over the
        // envelope.
        this.envelopeIcon = new BitmapSprite(this.owner, UrlResource.loadImage("/envelope.png"));
        this.envelopeTint = new AlphaImageBuilder(this.envelopeIcon
                .getCurrentImage());
        this.envelopeTint.setAlpha(255);
        this.envelopeIcon.setOverlay(this.envelopeTint);
        this.envelopeIcon.setPositionWithPadX(-21248, -3328, 1);
        this.addChild(this.envelopeIcon);
        this.envelopeLabel = new ScrollingLabel(this.owner, "",
                TextStyles.boldSmallFont, 0xCC0044);
        this.envelopeLabel.setPositionWithPadX(-21248, -3328, 1);
        this.addChild(this.envelopeLabel);
        this.roamingIcon = new BitmapSprite(this.owner, UrlResource.loadImage("/roaming_icon.png"));
        this.roamingIcon.setFlags(24);
        this.roamingIcon.setPosition(this.owner.originY << 8, ((BaseScreen) this.owner).left << 8);
        this.roamingTint = new AlphaImageBuilder();
        this.roamingIcon.setOverlay(this.roamingTint);
        // The tint receives the icon's image after being set as the overlay, and the icon stays
        // hidden until showRoamingIcon.
        this.roamingTint.setImage(this.roamingIcon.getCurrentImage());
        this.roamingIcon.setVisible(false);
        this.addChild(this.roamingIcon);
    }

    public final void setUser(UserProfile p) {
        String newName = "";
        String newAvatarUrl = "";
        String newStatus = "";
        String newMood = "";
        String newIconPath = "";
        long newTimestamp = 0L;
        int newUnreadCount = 0;
        // A null profile leaves every value empty or zero, which clears the panel.
        if (p != null) {
            newName = p.getDisplayName();
            newAvatarUrl = p.getImageUri();
            newStatus = p.status.getStatus();
            newMood = p.status.getMood();
            newIconPath = p.status.getMoodImageUrl();
            newTimestamp = p.status.timestamp;
            newUnreadCount = p.newMailCount;
        }
        // When all seven values match, nothing is redrawn, so repeated calls with the same profile
        // do not reload the avatar or rebuild the mood icon.
        if (this.name.equals(newName) && this.avatarUrl.equals(newAvatarUrl)
                && this.status.equals(newStatus)
                && this.mood.equals(newMood)
                && this.iconPath.equals(newIconPath)
                && this.timestamp == newTimestamp
                && this.unreadCount == newUnreadCount) {
            return;
        }
        this.name = newName;
        this.avatarUrl = newAvatarUrl;
        this.status = newStatus;
        this.mood = newMood;
        this.iconPath = newIconPath;
        this.timestamp = newTimestamp;
        this.unreadCount = newUnreadCount;
        this.nameLabel.setText(newName);
        TimeZone tz = TimeZone.getDefault();
        // The reference time is the current time minus the default zone's raw offset, in seconds.
        // For example, 10,000,000 ms with an offset of 3,600,000 gives 6,400. Daylight saving is
        // not part of a raw offset.
        this.timeLabel.setText(TextFont.formatTimeAgo(
                newTimestamp, (System.currentTimeMillis() - tz
                        .getRawOffset()) / 1000L));
        this.statusLabel.setText(newStatus);
        // The avatar is requested under the new URL, with a callback tied to this view and that
        // URL.
        ImageCache.getInstance().load(this.avatar,
                newAvatarUrl,
                new ThumbnailCallback(this, newAvatarUrl), 0, 0, true);
        this.speechBubble.setTitle(newStatus);
        this.speechBubble.setSubtitle(newMood);
        // The layer stack is built from getCurrentImage(), so it is rebuilt around the new image.
        // The new tint takes the panel's current alpha.
        this.bubbleIcon.setImage(
                UrlResource.loadImage(MoodIcons.getMoodIcon(newIconPath)));
        this.bubbleWidth = this.bubbleIcon.getWidth();
        this.bubbleHeight = this.bubbleIcon.getHeight();
        this.bubbleTint = new AlphaImageBuilder();
        this.bubbleTint.setAlpha(this.alpha);
        this.bubbleSpring = new ImageScaler();
        this.bubbleAnimator = new ImageLayerStack(this.bubbleIcon
                .getCurrentImage());
        this.bubbleAnimator.addLayer(this.bubbleSpring);
        this.bubbleAnimator.addLayer(this.bubbleTint);
        this.bubbleIcon.setOverlay(this.bubbleAnimator);
        // The count is shown as text even when it is zero. The layouts use hasUnread to decide
        // whether it is visible.
        this.envelopeLabel.setText(new Integer(newUnreadCount).toString());
        this.hasUnread = newUnreadCount > 0;
        // The current layout is reapplied so the rebuilt icon gets its size and position. A
        // viewMode outside 1 to 3 changes nothing.
        switch (this.viewMode) {
            case 1:
                this.layoutSmall();
                break;
            case 2:
                this.layoutMedium();
                break;
            case 3:
                this.layoutLarge();
                break;
            default:
        }
    }

    /**
     * Only the time text is recomputed, from the stored timestamp and the same reference time as
     * setUser.
     */
    public final void updateClock() {
        TimeZone tz = TimeZone.getDefault();
        this.timeLabel.setText(TextFont.formatTimeAgo(
                this.timestamp, (System.currentTimeMillis() - tz
                        .getRawOffset()) / 1000L));
    }

    public final int getContentHeight() {
        // The large layout reports 170. Every other mode, unknown ones included, reports 60.
        switch (this.viewMode) {
            case 1:
                return 60;
            case 2:
                return 60;
            case 3:
                return 170;
            default:
                return 60;
        }
    }

    public final void layoutLarge() {
        this.nameLabel.setScrollMode(4);
        this.nameLabel.setScrollSpeed(20);
        this.timeLabel.setScrollMode(4);
        this.timeLabel.setScrollSpeed(20);
        this.unfocusedBar.setSize(210, 160);
        this.viewMode = 3;
        this.avatar.setVisible(true);
        this.nameLabel.setVisible(true);
        this.timeLabel.setVisible(true);
        this.statusLabel.setVisible(false);
        this.bubbleIcon.setVisible(true);
        // The bubble is centered on (75, 5) at full size. For a 30x30 image, x is (75 - 20) << 8 =
        // 14080, and y is (-41 / 2 + 5) << 8 = -15 << 8 = -3840, since integer division truncates
        // toward zero.
        this.bubbleIcon.setPositionWithPadX(75 - (this.bubbleWidth + 11) / 2 << 8,
                -(this.bubbleHeight + 11) / 2 + 5 << 8, 1);
        this.bubbleSpring.setSize(this.bubbleWidth, this.bubbleHeight);
        // The stack is marked dirty before apply so the new scaler size is actually rendered.
        this.bubbleAnimator.dirty = true;
        this.bubbleAnimator.apply();
        this.speechBubble.setVisible(true);
        this.homeLabel.setVisible(false);
        this.avatarSpring.setSize(panelHeightMax, panelHeightMax);
        this.avatarAnimator.dirty = true;
        this.avatarAnimator.apply();
        // For a 60 avatar this gives (-75 - 30) << 8 = -26880 and (-60 << 8) / 2 = -7680.
        this.avatar.setPosition(-75 - panelHeightMax / 2 << 8,
                (-panelHeightMax << 8) / 2);
        // -19200 is -75 << 8, which puts the frame's center on the avatar's center x.
        this.leftIcon.setPosition(-19200, 0);
        this.leftIcon.setVisible(true);
        this.rightIcon.setVisible(false);
        if (this.envelopeIcon != null && this.envelopeLabel != null) {
            this.envelopeIcon.setVisible(false);
            this.envelopeLabel.setVisible(false);
        }
        this.roamingIcon.setVisible(false);
    }

    public final void layoutMedium() {
        this.nameLabel.setScrollMode(1);
        this.nameLabel.setScrollSpeed(0);
        this.timeLabel.setScrollMode(1);
        this.timeLabel.setScrollSpeed(0);
        this.unfocusedBar.setSize(210, 50);
        this.viewMode = 2;
        this.avatar.setVisible(true);
        this.nameLabel.setVisible(false);
        this.timeLabel.setVisible(false);
        this.statusLabel.setVisible(true);
        this.bubbleIcon.setVisible(true);
        // The bubble is drawn at half size. For a 30x30 image, x is (int)(-40 - 41 * 0.5 / 2) =
        // -50, shifted to -12800, and y is ((int)(-20.5) << 8) / 2 = -2560.
        this.bubbleIcon.setPositionWithPadX(
                (int) (-40.0 - (this.bubbleWidth + 11) * 0.5 / 2.0) << 8,
                ((int) (-(this.bubbleHeight + 11) * 0.5)
                        << 8) / 2, 1);
        // The casts truncate, so a 31-wide image is scaled to 15.
        this.bubbleSpring.setSize((int)(this.bubbleWidth * 0.5), (int)(this.bubbleHeight * 0.5));
        this.bubbleAnimator.dirty = true;
        this.bubbleAnimator.apply();
        this.speechBubble.setVisible(false);
        this.homeLabel.setVisible(false);
        this.avatarSpring.setSize(panelHeightMid, panelHeightMid);
        this.avatarAnimator.dirty = true;
        this.avatarAnimator.apply();
        this.avatar.setPosition(-75 - panelHeightMid / 2 << 8,
                (-panelHeightMid << 8) / 2);
        this.rightIcon.setPosition(-19200, 0);
        this.leftIcon.setVisible(false);
        this.rightIcon.setVisible(true);
        // The envelope and count appear only when there is unread mail, at -83 << 8 and -13 << 8.
        if (this.envelopeIcon != null && this.envelopeLabel != null) {
            this.envelopeIcon.setVisible(this.hasUnread);
            this.envelopeIcon.setPosition(-21248, -3328);
            this.envelopeLabel.setVisible(this.hasUnread);
            this.envelopeLabel.setPosition(-21248, -3328);
        }
        this.roamingIcon.setVisible(false);
    }

    public final void layoutSmall() {
        this.nameLabel.setScrollMode(1);
        this.nameLabel.setScrollSpeed(0);
        this.timeLabel.setScrollMode(1);
        this.timeLabel.setScrollSpeed(0);
        this.unfocusedBar.setSize(210, 34);
        this.viewMode = 1;
        this.avatar.setVisible(true);
        this.nameLabel.setVisible(false);
        this.timeLabel.setVisible(false);
        this.statusLabel.setVisible(false);
        this.bubbleIcon.setVisible(false);
        this.speechBubble.setVisible(false);
        this.homeLabel.setVisible(true);
        this.avatarSpring.setSize(panelHeightMin, panelHeightMin);
        this.avatarAnimator.dirty = true;
        this.avatarAnimator.apply();
        // For the 26 avatar this gives (-75 - 13) << 8 = -22528 and (-9 - 13) << 8 = -5632.
        this.avatar.setPosition(-75 - panelHeightMin / 2 << 8,
                -9 - panelHeightMin / 2 << 8);
        this.leftIcon.setVisible(false);
        this.rightIcon.setVisible(false);
        if (this.envelopeIcon != null && this.envelopeLabel != null) {
            this.envelopeIcon.setVisible(this.hasUnread);
            // In the small layout the envelope moves to -15 << 8 and -7 << 8.
            this.envelopeIcon.setPosition(-3840, -1792);
            this.envelopeLabel.setVisible(this.hasUnread);
            this.envelopeLabel.setPosition(-3840, -1792);
        }
        // The roaming icon is placed but hidden. Every layout hides it, so showRoamingIcon has to
        // be called again after any relayout.
        this.roamingIcon.setPosition(this.owner.originY - 5 << 8,
                -5120);
        this.roamingIcon.setVisible(false);
    }

    public final void setAlpha(int alpha) {
        this.alpha = alpha;
        if (this.unfocusedBar != null) {
            this.unfocusedBar.setAlpha(alpha);
        }
        if (this.nameLabel != null) {
            this.nameLabel.setAlpha(alpha);
        }
        // Each layer stack is marked dirty and reapplied so the new tint alpha shows. Every part
        // is checked for null before use.
        if (this.avatarBorder != null && this.avatarAnimator != null) {
            this.avatarBorder.setAlpha(alpha);
            this.avatarAnimator.dirty = true;
            this.avatarAnimator.apply();
        }
        if (this.timeLabel != null) {
            this.timeLabel.setAlpha(alpha);
        }
        if (this.statusLabel != null) {
            this.statusLabel.setAlpha(alpha);
        }
        if (this.bubbleTint != null && this.bubbleAnimator != null) {
            this.bubbleTint.setAlpha(alpha);
            this.bubbleAnimator.dirty = true;
            this.bubbleAnimator.apply();
        }
        if (this.homeLabel != null) {
            this.homeLabel.setAlpha(alpha);
        }
        if (this.envelopeTint != null) {
            this.envelopeTint.setAlpha(alpha);
        }
        if (this.envelopeLabel != null) {
            this.envelopeLabel.setAlpha(alpha);
        }
        if (this.roamingTint != null) {
            this.roamingTint.setAlpha(alpha);
        }
    }

    public final void showRoamingIcon() {
        // The icon is revealed only in the small layout. In any other mode the call does nothing.
        if (this.viewMode == 1) {
            this.roamingIcon.setVisible(true);
        }
    }

    public final boolean isRoamingVisible() {
        return this.roamingIcon.isVisibleInTree();
    }

    /**
     * These static accessors expose the avatar sprite, its layer stack, its mask tint, the stored
     * alpha and the large avatar size to other classes in the package.
     */
    static BitmapSprite getAvatar(ProfileStatusView view) {
        return view.avatar;
    }

    static int getPanelHeightMax() {
        return panelHeightMax;
    }

    static ImageLayerStack getAvatarAnimator(ProfileStatusView view) {
        return view.avatarAnimator;
    }

    static int getAlpha(ProfileStatusView view) {
        return view.alpha;
    }

    static ImageTint getAvatarBorder(ProfileStatusView view) {
        return view.avatarBorder;
    }
}
