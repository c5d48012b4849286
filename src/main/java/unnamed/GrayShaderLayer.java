package unnamed;

/**
 * Sprite drawn with the "GrayShader" resource, sized and positioned from the screen.
 */
public final class GrayShaderLayer extends StretchBitmapSprite {

    /**
     * Creates new gray shader layer
     * @param screen parent screen for position/size reference
     */
    public GrayShaderLayer(BaseScreen screen) {
        super(screen);

        // Apply gray shader template to sprite
        this.setTemplate(ResourceRegistry.getResource("GrayShader"));

        // Size taken from the screen
        this.setSize(screen.width, screen.height);

        // 20 is the same anchor value that ScrollingLabel passes when drawing text and images.
        this.setFlags(20);

        // Position in 8-bit fixed-point coordinates
        this.setPositionWithPadX(screen.left << 8, screen.top << 8, 0);
    }
}
