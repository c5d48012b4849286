/*
 * Result callback that fits a ProfileStatusView's avatar to a square with getPanelHeightMax on
 * each side when onResult receives its key. It scales the image so its shorter side matches that
 * size, keeping the aspect ratio, and then crops the centre square. The result goes to the avatar,
 * its animator and its border before the avatar is added to the view. A failure adds the avatar
 * without any processing, and a result for another key is ignored.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class ThumbnailCallback implements ResultListener {
    private String key;
    private final ProfileStatusView owner;

    ThumbnailCallback(ProfileStatusView owner, String key) {
        this.owner = owner;
        this.key = key;
    }

    public final void onResult(String cacheKey) {
        if (key.equals(cacheKey)) {
            // An avatar already at the target size on both sides skips scaling and cropping.
            if (ProfileStatusView.getAvatar(owner).getWidth() != ProfileStatusView.getPanelHeightMax() || ProfileStatusView.getAvatar(owner).getHeight() != ProfileStatusView.getPanelHeightMax()) {
                int w;
                int h;
                // A 200 by 100 image with target 50 gets h 50 and w 50 * 2.0 = 100. The (int)
                // casts truncate, so an uneven ratio can lose a pixel before the crop.
                if (ProfileStatusView.getAvatar(owner).getWidth() > ProfileStatusView.getAvatar(owner).getHeight()) {
                    h = ProfileStatusView.getPanelHeightMax();
                    double ratio = ProfileStatusView.getAvatar(owner).getWidth() / (double) ProfileStatusView.getAvatar(owner).getHeight();
                    w = (int) (ProfileStatusView.getPanelHeightMax() * ratio);
                } else {
                    w = ProfileStatusView.getPanelHeightMax();
                    double ratio = ProfileStatusView.getAvatar(owner).getHeight() / (double) ProfileStatusView.getAvatar(owner).getWidth();
                    h = (int) (ProfileStatusView.getPanelHeightMax() * ratio);
                }

                ImageScaler scaler = new ImageScaler(null);
                scaler.setImage(ProfileStatusView.getAvatar(owner).getCurrentImage());
                scaler.setSize(w, h);
                scaler.apply();
                Image result = scaler.toImage();

                // Only a non-square scale needs cropping, and the region is centred: the 100 by 50
                // case crops from x 25, y 0 to a 50 by 50 square.
                if (w != h) {
                    ImageCropper cropper = new ImageCropper(result);
                    cropper.setRegion((w - ProfileStatusView.getPanelHeightMax()) / 2, (h - ProfileStatusView.getPanelHeightMax()) / 2,
                            ProfileStatusView.getPanelHeightMax(), ProfileStatusView.getPanelHeightMax());
                    cropper.apply();
                    result = cropper.toImage();
                }

                ProfileStatusView.getAvatar(owner).setImage(result);
            }

            // These steps run whether or not the image was rescaled.
            ProfileStatusView.getAvatarAnimator(owner).setImage(ProfileStatusView.getAvatar(owner).getCurrentImage());
            ProfileStatusView.getAvatarBorder(owner).setAlpha(ProfileStatusView.getAlpha(owner));
            ProfileStatusView.getAvatarAnimator(owner).apply();

            owner.addChildOnce(ProfileStatusView.getAvatar(owner));
        }
    }

    public final void onFailure() {
        owner.addChildOnce(ProfileStatusView.getAvatar(owner));
    }
}
