package unnamed;

/**
 * An image-load request: the url, the sprite that gets the image, who is told, and whether the
 * loaded bytes go to the file cache.
 */
class ListEntry2 {
    String label;
    BitmapSprite view;
    ResultListener callback;
    boolean enabled;

    ListEntry2(String label, BitmapSprite view, ResultListener callback, boolean enabled) {
        this.label = label;
        this.view = view;
        this.callback = callback;
        this.enabled = enabled;
    }
}
