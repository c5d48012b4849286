/*
 * Builds a 200 by 80 tab screen. initContent installs the unfocused photo tab layers and adds name
 * and date/time background sprites, each wrapped in an AlphaImageBuilder overlay that starts fully
 * opaque. initLayers puts the pin image in the centre, and addTitleBar creates the title with 107.
 * setAlpha passes each new alpha to both overlays, so the backgrounds follow the screen's alpha.
 */
package unnamed;

/**
 * Tab screen with name and date/time backgrounds and a pin image.
 */
public final class StatusBar extends TabScreen {

    // Alpha overlays for the name and date/time backgrounds
    private AlphaImageBuilder alphaShader2;
    private AlphaImageBuilder alphaShader1;


    public StatusBar(BaseScreen parent, ScreenListener listener, FeedItem item) {
        super(parent, listener, item);
        setSize(200, 80);
    }

    protected final void initContent() {

        // Initialize tab backgrounds
        setTabLayers(new BitmapSprite(owner, TabScreen.unfocusedPhotoBg), new BitmapSprite(owner, TabScreen.unfocusedPhotoBgAlpha));
        // 2304 is 9 << 8, the same shifted form used for the sprite positions below.
        getLeftTab().setPosition(0, 2304);
        getRightTab().setPosition(0, 2304);

        // Name background with alpha overlay
        BitmapSprite nameSprite = new BitmapSprite(owner, UrlResource.loadImage("/name_bg.png"));
        alphaShader2 = new AlphaImageBuilder(nameSprite.getCurrentImage());
        nameSprite.setOverlay(alphaShader2);
        alphaShader2.setAlpha(255);
        nameSprite.setFlags(36);
        nameSprite.setPosition(-47 << 8, -1 << 8);
        addChild(nameSprite);

        BitmapSprite dateTimeSprite = new BitmapSprite(owner, UrlResource.loadImage("/date_time_bg.png"));
        alphaShader1 = new AlphaImageBuilder(dateTimeSprite.getCurrentImage());
        dateTimeSprite.setOverlay(alphaShader1);
        alphaShader1.setAlpha(255);
        dateTimeSprite.setFlags(20);
        dateTimeSprite.setPosition(-47 << 8, 1 << 8);
        addChild(dateTimeSprite);
    }

    protected final void initLayers() {
        setCenterLayer(new BitmapSprite(owner, ImageAssets.pin));
    }

    protected final void addTitleBar() {
        super.createTitle(107);
    }

    public final void setAlpha(int newAlpha) {
        super.setAlpha(newAlpha);
        // The overlays are null until initContent runs, so earlier calls only reach the
        // superclass.
        if (alphaShader2 != null) {
            alphaShader2.setAlpha(newAlpha);
        }
        if (alphaShader1 != null) {
            alphaShader1.setAlpha(newAlpha);
        }
    }


}
