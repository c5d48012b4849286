package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Footer entry of a detail page: an icon and a label. FriendScreen highlights the current entry
 * (highlight icon, white label); unhighlight() gives it the plain look again.
 */
final class IconLabelItem extends MenuItem {
    BitmapSprite highlightIcon;
    BitmapSprite plainIcon;
    ScrollingLabel label;

    IconLabelItem(FriendScreen owner, String text, Image focusIcon, Image unfocusIcon) {
        super(owner.owner);
        highlightIcon = new BitmapSprite(this.owner, focusIcon);
        plainIcon = new BitmapSprite(this.owner, unfocusIcon);
        highlightIcon.setFlags(6);
        plainIcon.setFlags(6);
        // FriendScreen puts the footer frame's top-left corner at the item's origin: icon and
        // label sit at the frame's middle height, 13 and 33 pixels in.
        highlightIcon.setPosition(13 << 8, 17 << 8);
        plainIcon.setPosition(13 << 8, 17 << 8);
        label = new ScrollingLabel(this.owner, text, TextStyles.plainSmallFont, 0);
        label.setFlags(6);
        label.setPosition(33 << 8, 17 << 8);
        addChild(highlightIcon);
        addChild(plainIcon);
        addChild(label);
        unhighlight();
    }

    final void unhighlight() {
        plainIcon.setVisible(true);
        highlightIcon.setVisible(false);
        label.setColor(0);
    }

    public final boolean isFocusable() {
        return true;
    }

    public final boolean handleKey(KeyStateTracker keys) {
        return false;
    }

    protected final void onActivated() {
    }
}
