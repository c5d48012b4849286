package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Puts the friend's loaded avatar into the detail page's header: scaled so the shorter side is the
 * avatar size, centre-cropped to a square and placed in the photo frame.
 */
final class AvatarResultHandler implements ResultListener {
    private final FriendScreen owner;
    private final String url;

    AvatarResultHandler(FriendScreen owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    public final void onResult(String key) {
        if (!url.equals(key)) {
            return;
        }
        BitmapSprite avatar = owner.header.avatar;
        Image image = avatar.getCurrentImage();
        int size = FriendScreen.getAvatarSize();
        int w = image.getWidth();
        int h = image.getHeight();
        if (w != size || h != size) {
            // The shorter side becomes size and the longer side keeps the ratio.
            int sw = w > h ? w * size / h : size;
            int sh = w > h ? size : h * size / w;
            ImageScaler scaler = new ImageScaler(image);
            scaler.setSize(sw, sh);
            scaler.apply();
            ImageCropper cropper = new ImageCropper(scaler.toImage());
            cropper.setRegion((sw - size) / 2, (sh - size) / 2, size, size);
            cropper.apply();
            avatar.setImage(cropper.toImage());
        }
        onFailure();
    }

    /**
     * Shows whatever the sprite holds (the silhouette when loading failed) in the frame.
     */
    public final void onFailure() {
        BitmapSprite avatar = owner.header.avatar;
        if (avatar.parent == null) {
            avatar.setFlags(3);
            avatar.setPosition(-21760, -23296);
            owner.header.addChild(avatar);
        }
        owner.owner.requestRedraw();
    }
}
