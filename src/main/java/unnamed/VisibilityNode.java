package unnamed;

/**
 * Layout element that tracks visibility and pressed state
 * and starts an animation when it becomes visible.
 */
public abstract class VisibilityNode extends AbstractRecord
{
    /** Manual hide flag - can override visibility */
    public boolean hidden;
    
    /** Current state: 0=visible, 1=pressed, 2=hidden */
    private int state;
    
    /** Press state flag */
    private boolean pressed;
    
    /** Pending animation */
    TimedTask pendingAnimation;

    public VisibilityNode(BaseScreen screen)
    {
        super(screen);
    }

    public final void setVisible(boolean value)
    {
        super.setVisible(value);
        refreshState();
    }

    /**
     * Sets press state and refreshes visual state.
     */
    public final void setPressed(boolean value)
    {
        pressed = value;
        refreshState();
    }

    /**
     * Updates state based on visibility and press state.
     * Starts/stops animations as needed.
     */
    public final void refreshState()
    {
        // Determine new state
        int newState;
        
        if (isVisibleInTree() && !hidden)
        {
            newState = 0;
        }
        else
        {
            newState = pressed ? 1 : 2;
        }

        if (newState != state)
        {
            state = newState;

            // Cancel existing animation
            if (pendingAnimation != null)
            {
                pendingAnimation.finished = true;
                pendingAnimation.cancelled = true;
                pendingAnimation = null;
            }

            // Start new animation if visible
            if (newState == 0)
            {
                pendingAnimation = owner.affectorManager.add(new RefreshTimer(this, owner));
            }
        }
    }
}
