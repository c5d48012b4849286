/*
 * Shows a detail view for one feed item on top of FriendScreen. The constructor sets the viewport,
 * selector and icons, and for an item of kind 0 it takes the item's title as the body text.
 * updateContent puts a bold label under the pencil header and derives footerThreshold from the
 * label's text height. applyLayout switches the label to underlined fonts while focused. Selecting
 * the item opens mediaUrl through the running MIDlet.
 */
package unnamed;

import com.sonyericsson.ms.MsMIDlet;

import javax.microedition.io.ConnectionNotFoundException;

public final class EntryDetailScreen extends FriendScreen {
    private ScrollingLabel textLabel;
    private String blogText;

    public EntryDetailScreen(FeedItem item, BackHandler backHandler, Resettable resetHandler, BaseScreen screen) {
        super(item, backHandler, resetHandler, screen);
        this.setViewport(screen.width, 257);
        this.blogText = "";
        // Only kind 0 items fill the text. For any other kind the label is built from the empty
        // string.
        if (item.kind == 0) {
            this.blogText = item.getTitle();
        }
        this.setSelectorStyle("LightBlueSelector");
        this.setFirstItemIcon(ImageAssets.commentIconUnfocusBlog);
        this.setSecondItemIcon(ImageAssets.messageIconUnfocusedBlog);
        this.setPendingItem(73);
    }

    public final void onLayoutComplete2() {
        this.setBackground(ImageAssets.blogExpandedBg);
    }

    final void updateContent() {
        this.setHeaderImage(ImageAssets.blogPencil, 0, -2, 0);
        // headerY is moved down by 15 before the label reads it, so the text starts below the
        // header image.
        this.headerY += 15;
        this.textLabel = new ScrollingLabel(this.owner, this.blogText,
                TextStyles.boldSmallFont, TextStyles.boldSmallFont, 0);
        this.textLabel.setPositionWithPadX(this.toFixedX(10), this.toFixedY(this.headerY), 25);
        this.textLabel.setClipWidth(220);
        this.textLabel.setFlags(20);
        this.addToContent(this.textLabel);
        // The footer threshold sits 13 above the label's bottom edge. For example, headerY 40 and
        // a text height 30 give 57.
        this.footerThreshold = this.headerY + this.textLabel.getTextHeight() - 13;
    }

    final void applyLayout(boolean focused, boolean expanded) {
        if (focused) {
            this.textLabel.setFonts(TextStyles.underlineSmallFont, TextStyles.underlineSmallFont);
        } else {
            this.textLabel.setFonts(TextStyles.boldSmallFont, TextStyles.boldSmallFont);
        }
    }

    final int classifyKey(KeyStateTracker state) {
        return 0;
    }

    final void onSelectAction() {
        // A null or empty URL makes selection do nothing.
        if (this.mediaUrl == null || this.mediaUrl.length() == 0) {
            return;
        }
        try {
            // The application quits only when openUrl returns true. A ConnectionNotFoundException
            // is ignored and the screen stays open.
            if (((BaseMidlet) MsMIDlet.getInstance())
                    .openUrl(this.mediaUrl)) {
                ((BaseMidlet) MsMIDlet.getInstance())
                        .quit();
            }
        } catch (ConnectionNotFoundException e) {
            // ignore
        }
    }
}
