package unnamed;

/**
 * Full-screen background placed at the owner's top-left corner in 8-bit fixed point, at depth 20.
 */
public final class BackgroundLayer extends StretchBitmapSprite
{
    public BackgroundLayer(BaseScreen sink)
    {
        super(sink);
        this.setTemplate(ResourceRegistry.getResource("BlueBackground"));
        this.setSize(this.owner.screenWidth, this.owner.screenHeight);
        this.setDepth(20);
        this.setPositionFixed(
            this.owner.left << 8,
            this.owner.top << 8, 0);
    }
}
