package unnamed;

/**
 * An image-load request: the url, the sprite that gets the image, who is told, and whether the
 * loaded bytes go to the file cache.
 */
class ImageRequest {
    String label;
    BitmapSprite view;
    ResultListener callback;
    boolean enabled;

    ImageRequest(String label, BitmapSprite view, ResultListener callback, boolean enabled) {
        this.label = label;
        this.view = view;
        this.callback = callback;
        this.enabled = enabled;
    }
}
