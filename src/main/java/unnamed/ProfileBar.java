package unnamed;

/**
 * Feed row of a comment on the own profile: comment background and a talk bubble.
 */
final class ProfileBar extends TabScreen {
    ProfileBar(BaseScreen screen, ScreenListener listener, FeedItem item) {
        super(screen, listener, item);
        setSize(200, 80);
    }

    protected final void initContent() {
        setTabLayers(new BitmapSprite(owner, TabScreen.unfocusedCommentBg), new BitmapSprite(owner, TabScreen.unfocusedCommentBgAlpha));
        getLeftTab().setPosition(0, 9 << 8);
        getRightTab().setPosition(0, 9 << 8);
    }

    protected final void initLayers() {
        setCenterLayer(new BitmapSprite(owner, ImageAssets.talkBubble));
    }
}
