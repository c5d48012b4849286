package unnamed;

/**
 * Full-screen background anchored top-left (20) at the owner's top-left corner, in 8-bit fixed
 * point.
 */
public final class BackgroundLayer extends StretchBitmapSprite
{
    public BackgroundLayer(BaseScreen sink)
    {
        super(sink);
        this.setTemplate(ResourceRegistry.getResource("BlueBackground"));
        this.setSize(this.owner.width, this.owner.height);
        this.setFlags(20);
        this.setPositionWithPadX(
            this.owner.left << 8,
            this.owner.top << 8, 0);
    }
}
