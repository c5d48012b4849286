package unnamed;

/**
 * Animation started by a visibility node when it becomes visible.
 * Clears the node's pending reference when reset.
 */
final class RefreshTimer extends IntArrayTween
{
    private final VisibilityNode owner;

    RefreshTimer(VisibilityNode node, BaseScreen screen)
    {
        super(screen, 0, 100, 500, 5, (byte)0);
        this.owner = node;
    }

    public final void update()
    {
    }

    public final void reset()
    {
        owner.pendingAnimation = null;
    }
}
