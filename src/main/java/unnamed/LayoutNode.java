package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base class for UI layout elements with positioning and rendering.
 * Supports hierarchical parent-child relationships and coordinate transformation.
 */
public abstract class LayoutNode
{
    public int x;
    public int y;
    
    /** Screen/window this element belongs to */
    public BaseScreen owner;
    
    /** Left/right margin */
    public int marginX;
    
    /** Top/bottom margin */
    public int marginY;
    
    /** Parent element in hierarchy */
    public LayoutNode parent;
    
    /** Additional padding */
    private int padX;
    
    /** Additional padding */
    private int padY;
    
    /** Pinned: placed on the screen, not moved by view scrolling */
    private boolean pinned;
    
    /** Visibility flag */
    boolean visible = true;

    public LayoutNode(BaseScreen screen)
    {
        this.owner = screen;
    }

    /**
     * Returns absolute X position accounting for parent hierarchy.
     */
    public final int getAbsoluteX()
    {
        if (parent == null)
        {
            return x + marginX;
        }

        return parent.getAbsoluteX() + x + marginX;
    }

    /**
     * Returns absolute Y position accounting for parent hierarchy.
     */
    public final int getAbsoluteY()
    {
        if (parent == null)
        {
            return y + marginY;
        }

        return parent.getAbsoluteY() + y + marginY;
    }

    /**
     * Returns total padding including all ancestors.
     */
    public final int getTotalPadding()
    {
        if (parent == null)
        {
            return padX + padY;
        }

        return parent.getTotalPadding() + padX + padY;
    }

    /**
     * Sets position and triggers redraw if changed.
     */
    public final void setPosition(int newX, int newY)
    {
        if (x != newX || y != newY)
        {
            x = newX;
            y = newY;
            owner.requestRedraw();
        }
    }

    /**
     * Sets margins and triggers redraw if changed.
     */
    public final void setMargins(int newMarginX, int newMarginY)
    {
        if (marginX != newMarginX || marginY != newMarginY)
        {
            marginX = newMarginX;
            marginY = newMarginY;
            owner.requestRedraw();
        }
    }

    /**
     * Sets position and horizontal padding, triggers redraw if changed.
     */
    public final void setPositionWithPadX(int newX, int newY, int newPadX)
    {
        if (x != newX || y != newY || padX != newPadX)
        {
            x = newX;
            y = newY;
            padX = newPadX;
            owner.requestRedraw();
        }
    }

    /**
     * Sets margins and vertical padding, triggers redraw if changed.
     */
    public final void setMarginsWithPad(int newMarginX, int newMarginY, int newPadY)
    {
        if (marginX != newMarginX || marginY != newMarginY || padY != newPadY)
        {
            marginX = newMarginX;
            marginY = newMarginY;
            padY = newPadY;
            owner.requestRedraw();
        }
    }

    /**
     * Sets parent element.
     */
    public void setParent(LayoutNode newParent)
    {
        parent = newParent;
        owner.requestRedraw();
    }

    /**
     * Sets visibility and triggers redraw.
     */
    public void setVisible(boolean newVisible)
    {
        visible = newVisible;
        owner.requestRedraw();
    }

    /**
     * Checks visibility including all ancestors.
     */
    public final boolean isVisibleInTree()
    {
        if (parent != null)
        {
            return visible && parent.isVisibleInTree();
        }

        return visible;
    }

    /**
     * Sets the pinned state and triggers redraw.
     */
    public final void setPinned(boolean newPinned)
    {
        pinned = newPinned;
        owner.requestRedraw();
    }

    /**
     * Checks pinning including all ancestors.
     */
    public final boolean isPinnedInTree()
    {
        if (parent != null)
        {
            return pinned || parent.isPinnedInTree();
        }

        return pinned;
    }

    public abstract void adjustToCamera(ViewState viewState);

    /**
     * Returns the element width needed for layout calculations.
     */
    public abstract int getWidth();

    /**
     * Returns the element height needed for layout calculations.
     */
    public abstract int getHeight();

    public abstract void paint(Graphics g);

    /**
     * Hook for subclasses; does nothing by default.
     */
    public void update()
    {
    }
}
