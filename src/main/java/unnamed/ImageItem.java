/*
 * Shows a silhouette thumbnail that the shared ImageCache replaces with the image from the url,
 * with no listener told. A red selector frame is shown while the row has focus and hidden when it
 * loses focus; activating the row hands it to the page.
 */
package unnamed;

/**
 * Row of a PhotoGalleryPage: one thumbnail loaded from its URL, with a selector shown while
 * focused.
 */
final class ImageItem extends ActivatableItem {
    private final PhotoGalleryPage page;
    private final StretchBitmapSprite selector;

    ImageItem(PhotoGalleryPage page, String url) {
        super(page.owner);
        this.page = page;
        BitmapSprite thumbnail = new BitmapSprite(owner, ImageAssets.silhouette);
        addChild(thumbnail);
        ImageCache.getInstance().load(thumbnail, url, null, 0, 0, true);
        selector = new StretchBitmapSprite(owner, ResourceRegistry.getResource("RedSelector"));
        selector.setSize(206, 108);
        selector.setVisible(false);
        addChild(selector);
        // The row is 112 high while the selector is 108, so the frame does not fill the whole row
        // height.
        setSize(206, 112);
    }

    protected final void onActivated() {
        page.onItemSelected(this);
    }

    public final boolean handleKey(KeyStateTracker keys) {
        return false;
    }

    public final boolean isFocusable() {
        return true;
    }

    public final void onFocusGained() {
        selector.setVisible(true);
    }

    public final void onFocusLost() {
        selector.setVisible(false);
    }
}
