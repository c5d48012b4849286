package unnamed;

import javax.microedition.lcdui.Image;

/**
 * When its own URL arrives, scales the tab's image so the shorter side equals the avatar size.
 * It then centre-crops to a square and copies the result to the avatar tint.
 */
public final class ThumbnailLoader
    implements ResultListener
{

    private String url;
    private TabScreen tab;
    
    ThumbnailLoader(TabScreen tabscreen, String s)
    {
        tab = tabscreen;
        url = s;
    }


    public final void onResult(String s)
    {
        // Results for other URLs are ignored.
        if(!url.equals(s))
        {
        	return;
        }
        int i;
        int j;
        // An image that is already avatar size × avatar size is used as is.
        if(TabScreen.getMainLayer(tab).getWidth() != TabScreen.getAvatarSize() || TabScreen.getMainLayer(tab).getHeight() != TabScreen.getAvatarSize())
        {
            if(TabScreen.getMainLayer(tab).getWidth() > TabScreen.getMainLayer(tab).getHeight())
            {
                j = TabScreen.getAvatarSize();
                // Example: avatar size 64 and a 200×100 image give 128×64. The crop then starts at x
                // 32, y 0.
                i = (int)((double)TabScreen.getMainLayer(tab).getWidth() / (double)TabScreen.getMainLayer(tab).getHeight() * (double)TabScreen.getAvatarSize());
            } else
            {
                i = TabScreen.getAvatarSize();
                j = (int)((double)TabScreen.getMainLayer(tab).getHeight() / (double)TabScreen.getMainLayer(tab).getWidth() * (double)TabScreen.getAvatarSize());
            }
            ImageScaler imagescaler = new ImageScaler(null);
            imagescaler.setImage(TabScreen.getMainLayer(tab).getCurrentImage());
            imagescaler.setSize(i, j);
            imagescaler.apply();
            Image image = imagescaler.toImage();
            // Equal sides are already square, so no crop is done.
            if(i != j)
            {
                // crop the scaled image to a centered square
                ImageCropper imagecropper = new ImageCropper(image);
                imagecropper.setRegion((i - TabScreen.getAvatarSize()) / 2, (j - TabScreen.getAvatarSize()) / 2, TabScreen.getAvatarSize(), TabScreen.getAvatarSize());
                imagecropper.apply();
                image = imagecropper.toImage();
            }
            TabScreen.getMainLayer(tab).setImage(image);
        }
        TabScreen.getAvatarTint(tab).setImage(TabScreen.getMainLayer(tab).getCurrentImage());
        TabScreen.getAvatarTint(tab).setAlpha(TabScreen.getAlpha(tab));
        tab.addChild(TabScreen.getMainLayer(tab));

    }

    /**
     * On failure the layer is still refreshed, but the avatar tint is not updated.
     */
    public final void onFailure()
    {
        tab.addChild(TabScreen.getMainLayer(tab));
    }

	public ThumbnailLoader() {
    }
    
    
}
