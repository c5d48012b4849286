package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Footer entry of a detail page: an icon and a label. FriendScreen highlights the current entry
 * (normal icon, white label); select() gives it the plain look again.
 */
final class IconLabelItem extends MenuItem {
    BitmapSprite normalIcon;
    BitmapSprite selectedIcon;
    ScrollingLabel label;

    IconLabelItem(FriendScreen owner, String text, Image focusIcon, Image unfocusIcon) {
        super(owner.owner);
        normalIcon = new BitmapSprite(this.owner, focusIcon);
        selectedIcon = new BitmapSprite(this.owner, unfocusIcon);
        normalIcon.setFlags(6);
        selectedIcon.setFlags(6);
        // FriendScreen puts the footer frame's top-left corner at the item's origin: icon and
        // label sit at the frame's middle height, 13 and 33 pixels in.
        normalIcon.setPosition(13 << 8, 17 << 8);
        selectedIcon.setPosition(13 << 8, 17 << 8);
        label = new ScrollingLabel(this.owner, text, TextStyles.plainSmallFont, 0);
        label.setFlags(6);
        label.setPosition(33 << 8, 17 << 8);
        addChild(normalIcon);
        addChild(selectedIcon);
        addChild(label);
        select();
    }

    final void select() {
        selectedIcon.setVisible(true);
        normalIcon.setVisible(false);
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
