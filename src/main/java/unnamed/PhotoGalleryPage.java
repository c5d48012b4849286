/*
 * Shows one expanded photo album entry: a pinned header and title bar with the album name
 * scrolling in it, then a scrollable list of image items added four at a time. A more entry loads
 * the next batch, and two link buttons follow the images, opening URLs. While the card is
 * expanded, keys go to the list, and classifyKey tells the parent screen when focus should leave
 * at either end. Selecting an image opens the entry's media URL.
 */
package unnamed;

import com.sonyericsson.ms.MsMIDlet;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Image;

public final class PhotoGalleryPage extends FriendScreen implements IntListener {
    private BitmapSprite titleBar;
    private ScrollingLabel scroller;
    /**
     * Image list taken from the feed item's comments; assigned only when the item kind is 2.
     */
    private StringList imageList;
    /**
     * -1 while the list holds no focus; otherwise the list index last focused.
     */
    private int selectedIndex2;
    private String albumName;
    private ScrollList photoList;
    /**
     * Number of images already in the list; the next batch starts at this index.
     */
    private int loadedCount;
    /**
     * Present only while images remain to load; its position 100 sits apart from image positions
     * and the link buttons' 101 and 102.
     */
    private ImageSelectorView moreButton;
    private ImageSelectorView firstButton;
    private ImageSelectorView secondButton;
    public PhotoGalleryPage(FeedItem feedItem, BackHandler backHandler, Resettable resettable, BaseScreen baseScreen) {
        super(feedItem, backHandler, resettable, baseScreen);
        this.selectedIndex2 = -1;
        this.loadedCount = 0;
        this.setSelectorStyle("RedSelector");
        if (feedItem.kind == 2) {
            this.albumName = feedItem.getTitle();
            this.imageList = feedItem.comments;
        }
    }
    public final void onLayoutComplete2() {
        this.setBackground(ImageAssets.photosExpandedBg);
    }
    /**
     * Builds the pinned header and title parts, then the list and its first batch, and finally the
     * footer threshold that depends on the final item count.
     */
    final void updateContent() {
        BaseScreen baseScreen = this.owner;
        this.setHeaderImage(ImageAssets.pin, 0, 7, 0);
        this.header.fixedTitleWidth = 108;
        this.header.updateLabelWidths();
        this.header.fixedTimeWidth = 90;
        this.header.updateLabelWidths();
        this.header.setSubImage(UrlResource.loadImage("/name_bg.png"), -51, -111);
        this.header.setSubImage(UrlResource.loadImage("/date_time_bg.png"), -49, -89);
        this.header.setPinned(true);
        super.headerY += 5;
        this.titleBar = new BitmapSprite(baseScreen, UrlResource.loadImage("/photo_title_bg.png"));
        this.titleBar.setFlags(17);
        this.titleBar.setPositionWithPadX(toFixedX(this.owner.width / 2), toFixedY(super.headerY), 25);
        this.titleBar.setPinned(true);
        this.addToContent(this.titleBar);
        this.scroller = new ScrollingLabel(baseScreen, this.albumName, TextStyles.boldMediumFont, TextStyles.boldMediumFont, 0);
        this.scroller.setFlags(20);
        this.scroller.refresh();
        // Centers the name by subtracting half its text width, shifted left by 8 into the same
        // fixed-point units as toFixedX, from the center x, then clamps the result to be no
        // smaller than the constant; a 100 px text takes 12800 off the center.
        int scrollerX = Math.max(toFixedX(this.owner.width / 2) - (this.scroller.getTextWidth() << 8) / 2, -24320);
        this.scroller.setPositionWithPadX(scrollerX, toFixedY(super.headerY + 2), 50);
        this.scroller.setMarqueeWidth(190);
        this.scroller.setPinned(true);
        this.addToContent(this.scroller);
        int listTop = super.headerY + this.titleBar.getHeight();
        // The list runs from below the title bar to 13 px above the bottom; with height 320,
        // headerY 40 and a 30 px title bar, listTop is 70 and listHeight 237.
        int listHeight = baseScreen.height - listTop - 13;
        SliderPanel scrollBar = new SliderPanel(this.owner, this.getAffectors(), listHeight, "/photo_scroller.png", "PhotoScrollBarBackground");
        this.photoList = new ScrollList(baseScreen, this.viewState, this.getAffectors(), listTop, listHeight, scrollBar);
        int rootY = ((LayoutNode) this.photoList.list.rootGroup).y;
        int rootX = ((LayoutNode) this.photoList.list.rootGroup).x;
        this.photoList.list.rootGroup.setPositionWithPadX(rootX, rootY, 25);
        this.photoList.layoutContent(listTop, listHeight);
        this.photoList.list.rootGroup.setPinned(false);
        // Adds at most four images; with 10 images, positions 0 to 3 are added, loadedCount
        // becomes 4 and a more entry follows.
        for (int index = 0; index < Math.min(this.imageList.items.size(), 4); index++) {
            ImageItem item;
            (item = new ImageItem(this, this.imageList.get(index))).position = index;
            item.setText(Localization.getString(73));
            this.photoList.addItem(item);
            this.loadedCount++;
        }
        if (this.loadedCount < this.imageList.items.size()) {
            Image moreIcon = UrlResource.loadImage("/icon_more_images_focused.png");
            this.moreButton = new ImageSelectorView(this, Localization.getString(122), moreIcon);
            this.moreButton.position = 100;
            this.moreButton.setText(Localization.getString(74));
            this.photoList.addItem(this.moreButton);
        }
        this.addToContent(this.photoList.list.rootGroup);
        // Allows 112 px per list item, minus 56 plus 11; with headerY 40, a 30 px title bar and 5
        // items, the threshold is 40 + 30 + 560 - 56 + 11 = 585. It then grows by 112 without a
        // more entry or by that entry's height with one.
        super.footerThreshold = super.headerY + this.titleBar.getHeight() + this.photoList.getItemCount() * 112 - 56 + 11;
        if (this.moreButton == null) {
            super.footerThreshold = super.footerThreshold + 112;
            return;
        }
        super.footerThreshold += this.moreButton.height;
    }
    /**
     * Appends the two link buttons at the end of the list; onItemSelected removes and re-adds them
     * after each batch so they stay last.
     */
    public final void addLinks() {
        this.firstButton = new ImageSelectorView(this, Localization.getString(0), ImageAssets.commentIconFocus);
        this.firstButton.position = 101;
        this.firstButton.setText(Localization.getString(81));
        this.photoList.addItem(this.firstButton);
        this.secondButton = new ImageSelectorView(this, Localization.getString(1), ImageAssets.messageIconFocused);
        this.secondButton.position = 102;
        this.secondButton.setText(Localization.getString(81));
        this.photoList.addItem(this.secondButton);
    }
    /**
     * While expanded, shows the list and sets the pending item to -2 if the focused entry has
     * text, else -1, before the parent's handling.
     */
    protected final void visit(CommandDispatcher dispatcher) {
        if (this.photoList != null && this.isExpanded()) {
            this.photoList.onShow();
            if (this.photoList.list.currentItem != null && this.photoList.list.currentItem.hasText()) {
                this.setPendingItem(-2);
            } else {
                this.setPendingItem(-1);
            }
        }
        super.visit(dispatcher);
    }
    /**
     * The parent handles the dispatcher first, then the list is hidden.
     */
    protected final void accept(CommandDispatcher dispatcher) {
        super.accept(dispatcher);
        if (this.photoList != null) {
            this.photoList.onHide();
        }
    }
    /**
     * On expanding with no focus, focuses the first entry when toFirst is set, else the last; on
     * collapsing, the focused entry loses focus and selectedIndex2 returns to -1.
     */
    final void applyLayout(boolean expanded, boolean toFirst) {
        if (expanded) {
            if (this.selectedIndex2 == -1) {
                this.photoList.focusSelected();
                if (toFirst) {
                    this.photoList.list.reselectCurrent();
                    this.selectedIndex2 = 0;
                    return;
                }
                Carousel carousel = this.photoList.list;
                int lastIndex = carousel.items.size() - 1;
                carousel.selectIndex(lastIndex, true);
                this.selectedIndex2 = this.photoList.getItemCount() - 1;
                return;
            }
        } else if (this.selectedIndex2 != -1) {
            ((ActivatableItem)this.photoList.list.currentItem).onFocusLost();
            this.selectedIndex2 = -1;
        }
    }
    /**
     * Returns 0 when collapsed. At the first entry key 4 returns 2, and at the last entry key 8
     * returns 1, both without passing the key to the list; otherwise the list handles the key and
     * 1 is returned.
     */
    final int classifyKey(KeyStateTracker keys) {
        if (!this.isExpanded()) {
            return 0;
        }
        this.selectedIndex2 = this.photoList.list.currentIndex;
        if (this.selectedIndex2 == 0 && keys.wasPressed(4)) {
            return 2;
        }
        if (this.selectedIndex2 == this.photoList.getItemCount() - 1 && keys.wasPressed(8)) {
            return 1;
        }
        this.photoList.dispatchEvent(keys);
        return 1;
    }
    /**
     * The more entry adds the next batch of up to four images after removing itself and the links;
     * with 10 images and 4 loaded, positions 4 to 7 are added, loadedCount becomes 8 and a new
     * more entry is added, while the next press adds 2 and none.
     */
    public final void onItemSelected(ListEntry entry) {
        if (entry == this.moreButton) {
            PhotoGalleryPage page = this;
            int total = page.imageList.items.size();
            if (page.loadedCount >= total) {
                return;
            }
            page.photoList.removeItem(page.moreButton);
            page.photoList.removeItem(page.firstButton);
            page.photoList.removeItem(page.secondButton);
            int batch = Math.min(page.imageList.items.size() - page.loadedCount, 4);
            for (int index = 0; index < batch; index++) {
                ImageItem item;
                (item = new ImageItem(page, page.imageList.get(page.loadedCount + index))).position = page.loadedCount + index;
                item.setText(Localization.getString(73));
                page.photoList.addItem(item);
            }
            int firstNew = page.loadedCount;
            page.loadedCount += batch;
            if (page.loadedCount < total) {
                Image moreIcon = UrlResource.loadImage("/icon_more_images_focused.png");
                page.moreButton = new ImageSelectorView(page, Localization.getString(122), moreIcon);
                page.moreButton.position = 100;
                page.moreButton.setText(Localization.getString(74));
                page.photoList.addItem(page.moreButton);
            }
            page.addLinks();
            // Scrolls to the first image of the new batch rather than staying at the end of the
            // list.
            page.photoList.scrollTo(firstNew);
            return;
        }
        if (entry == this.firstButton) {
            try {
                // The app quits only when openUrl returns true; a ConnectionNotFoundException
                // leaves it running on this page.
                if (((BaseMidlet)MsMIDlet.getInstance()).openUrl(blogUrl)) {
                    ((BaseMidlet)MsMIDlet.getInstance()).quit();
                }
                return;
            } catch (ConnectionNotFoundException e) {
                return;
            }
        }
        if (entry == this.secondButton) {
            try {
                if (((BaseMidlet)MsMIDlet.getInstance()).openUrl(messageUrl)) {
                    ((BaseMidlet)MsMIDlet.getInstance()).quit();
                }
            } catch (ConnectionNotFoundException e) {
            }
            return;
        }
        // Any other entry, such as an image item, opens the entry's media URL when it is
        // non-empty.
        if (super.mediaUrl != null && super.mediaUrl.length() > 0) {
            try {
                if (((BaseMidlet)MsMIDlet.getInstance()).openUrl(super.mediaUrl)) {
                    ((BaseMidlet)MsMIDlet.getInstance()).quit();
                }
            } catch (ConnectionNotFoundException e) {
            }
        }
    }
}
