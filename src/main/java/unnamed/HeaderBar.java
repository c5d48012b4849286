/*
 * Tab screen sized 200 by 80 whose two tab layers and center layer are single bitmap sprites.
 */
package unnamed;

public final class HeaderBar extends TabScreen
{
    public HeaderBar(BaseScreen screen, ScreenListener listener, FeedItem item)
    {
        super(screen, listener, item);
        this.setSize(200, 80);
    }

    protected final void initContent()
    {
        this.setTabLayers(
            new BitmapSprite(
                this.owner, TabScreen.unfocusedBlogBg),
            new BitmapSprite(
                this.owner, TabScreen.unfocusedBlogBgAlpha));
                // Both tabs sit at y = 9 << 8 = 2304, which is 9 whole units down in 8-bit fixed
                // point, with x left at 0.
                this.getLeftTab().setPosition(0, 9 << 8);
                this.getRightTab().setPosition(0, 9 << 8);
    }
    
    protected final void addTitleBar()
    {
        super.createTitle(107);
    }

    protected final void addSubtitle()
    {
        super.createSubtitle(97);
    }
    
    protected final void initLayers()
    {
        this.setCenterLayer(
            new BitmapSprite(
                this.owner, ImageAssets.blogPencil));
    }
}
