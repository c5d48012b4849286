/*
 * Fixed 200x80 tab screen for one feed item that uses the notes backgrounds for both tabs and
 * shows a mood icon in the centre layer.
 */
package unnamed;

public final class SoftKeyButton extends TabScreen {
    public SoftKeyButton(BaseScreen screen, ScreenListener listener, FeedItem item) {
        super(screen, listener, item);
        setSize(200, 80);
    }

    protected final void initContent() {
        setTabLayers(
                new BitmapSprite(owner, TabScreen.unfocusedNotesBg),
                new BitmapSprite(owner, TabScreen.unfocusedNotesBgAlpha));
        getLeftTab().setPosition(0, 2304);
        getRightTab().setPosition(0, 2304);
    }

    protected final void initLayers() {
        // The second comment entry is taken as a mood image URL, which is mapped to an icon and
        // loaded. The icon is then shifted up and left by 1536 on each axis.
        String moodImageUrl = getDataSource().comments.get(1);
        setCenterLayer(new BitmapSprite(owner, UrlResource.loadImage(MoodIcons.getMoodIcon(moodImageUrl))));
        if(getCenterLayer() != null) {
            getCenterLayer().setPosition(getCenterLayer().x - 1536, getCenterLayer().y - 1536);
        }

    }

    protected final void addTitleBar() {
        // The title and subtitle get 87 when a centre icon is present and 137 without one.
        if(getCenterLayer() != null) {
            super.createTitle(87);
        } else {
            super.createTitle(137);
        }

    }

    protected final void addSubtitle() {
        if(getCenterLayer() != null) {
            super.createSubtitle(87);
        } else {
            super.createSubtitle(137);
        }

    }
}
