package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A group of actors that act as a single actor.
 */
public class ComponentGroup extends LayoutNode {
	
	/**
	 * Child nodes in the order they were added.
	 */
	Vector children = new Vector(3);
	/**
	 * Cached copy of the children for painting; null when it must be rebuilt.
	 */
	LayoutNode[] childArray;
	/**
	 * Prevents child actors from painting outside of a clipping rectangle.
	 */
    private boolean clipEnabled = false;

    /**
     * X coordinate of the left side of the clip rect.
     */
    private int clipX;

    /**
     * Y coordinate of the top side of the clip rect.
     */
    private int clipY;

    /**
     * Width of the clip rectangle.
     */
    private int clipWidth;

    /**
     * Height of the clip rectangle.
     */
    private int clipHeight;
    
	public ComponentGroup(BaseScreen owner) {
	    super(owner);
	}

    /**
     * Nothing checks for duplicates, so a child added twice is painted twice. Clearing childArray
     * under the lock makes the next paint rebuild it.
     */
    public final void addChild(LayoutNode child) {
        this.children.addElement(child);
        child.setParent(this);
        synchronized (this) {
            childArray = null;
        }
    }

    /**
     * Adds the child only when this group does not hold it yet, so it is never painted twice.
     */
    public final void addChildOnce(LayoutNode child) {
        if (!this.children.contains(child)) {
            addChild(child);
        }
    }

    /**
     * A null child is ignored. Removing a group also detaches and empties all of its descendants,
     * so it cannot be re-added with its old children.
     */
    public final void removeChild(LayoutNode child) {
        if (child != null) {
            child.setParent(null);
            this.children.removeElement(child);
            if (child instanceof ComponentGroup) {
                ((ComponentGroup) child).removeAllChildren(true);
            }
            synchronized (this) {
                childArray = null;
            }
        }
    }

	 /**
	  * Detaches every descendant depth first, then empties this group and drops the cached array.
	  */
	 public final void removeAllChildren(boolean stopNotifications) {
        for (int i = 0; i < this.children.size(); ++i) {
            LayoutNode child =
                (LayoutNode) this.children.elementAt(i);
            if (child != null) {
                child.setParent(null);
                if (child instanceof ComponentGroup) {
                    ((ComponentGroup) child).removeAllChildren(true);
                }
            }
        }
        children.removeAllElements();
        synchronized (this) {
            childArray = null;
        }
    }

    /**
     * Only visible children are adjusted. An exception skips the remaining children of this group
     * and is logged instead of propagated.
     */
    public final void adjustToCamera(ViewState cam) {
        try {
	        Vector children = this.children;
	        
	        // Calc each child.
	        for (int i = 0; i < children.size(); ++i) {
                LayoutNode child = (LayoutNode) children.elementAt(i);

                // Call adjust only for visible nodes.
                if (child.isVisibleInTree()) {
                    child.adjustToCamera(cam);
                }
            }
	    } catch (Exception e) {
			Logger.logException(this, e, "adjustToCamera failed");
		}
    }

    /**
     * Returns all descendants in depth-first pre-order, nested groups included.
     */
    private Vector asElement() {
        Vector all = new Vector();
        collectInto(this, all);
        return all;
    }
    /**
     * Horizontal span in pixels of every Actor descendant, hidden ones included. Fixed-point x is
     * shifted right by 8, then the anchor is subtracted. For example, actors spanning 10 to 30 and
     * 50 to 80 give 80 - 10 = 70. With no actors the result is 0.
     */
    public final int getContentWidth() {
        int left = Integer.MAX_VALUE,
                right = Integer.MIN_VALUE;

        Vector renderables = asElement();
        int i = 0;
        int size = renderables.size();
        for (i = 0; i < size; i++) {

            LayoutNode sr = (LayoutNode)
                    renderables.elementAt(i);
            if (sr instanceof Actor) {

                Actor child = (Actor) sr;
                int xCoord = (child.getAbsoluteX() >> 8)
                        - child.getAnchorX();
                int width = child.getWidth();
                if (xCoord < left) {
                    left = xCoord;
                }
                int endX = xCoord + width;
                if (endX > right) {
                    right = endX;
                }
            }
        }

        if (right > left) {
            return right - left;
        }
        return 0;
    }

    public final int getWidth() {
        return getContentWidth();
    }

    public final int getHeight() {
        return getContentHeight();
    }

    /**
     * Vertical counterpart of getContentWidth, with the same rules and the same 0 for no actors.
     */
    public int getContentHeight() {
        int top = Integer.MAX_VALUE,
                bottom = Integer.MIN_VALUE;

        Vector renderables = asElement();
        int i = 0;
        int size = renderables.size();
        for (i = 0; i < size; i++) {

            LayoutNode sr = (LayoutNode)
                    renderables.elementAt(i);
            if (sr instanceof Actor) {
                Actor child = (Actor) sr;
                int yCoord = (child.getAbsoluteY() >> 8)
                        - child.getAnchorY();
                int height = child.getHeight();
                if (yCoord < top) {
                    top = yCoord;
                }
                int endY = yCoord + height;
                if (endY > bottom) {
                    bottom = endY;
                }
            }
        }

        if (bottom > top) {
            return bottom - top;
        }
        return 0;
    }

    /**
     * Holds the group's lock so add and remove cannot clear childArray mid-frame. The clip is
     * intersected with the current one and restored afterwards.
     */
    public void paint(Graphics g) {
        synchronized (this) {

            int prevClipX = 0;
            int prevClipY = 0;
            int prevClipWidth = 0;
            int prevClipHeight = 0;

            if (clipEnabled) {
                prevClipX = g.getClipX();
                prevClipY = g.getClipY();
                prevClipWidth = g.getClipWidth();
                prevClipHeight = g.getClipHeight();

                g.clipRect(clipX, clipY, clipWidth, clipHeight);
            }

            if (childArray == null) {
                childArray = new LayoutNode[this.children.size()];
                children.copyInto(childArray);
            }
            // The array is re-sorted on every paint because z order may change. The sort is stable
            // and the array persists, so equal keys keep last frame's order.
            sortByZ(childArray);
            final int n = childArray.length;
            for (int i = 0; i < n; ++i) {
                LayoutNode child = (LayoutNode) childArray[i];
                if (child.isVisibleInTree()) {
                    child.paint(g);
                }
            }
            if (clipEnabled) {
                g.setClip(prevClipX, prevClipY, prevClipWidth, prevClipHeight);
            }
        }
    }
    
    /**
     * Searches this group and its children for actors, and copies each of
     * them into a vector.
     * @param group the group to search
     * @param all the vector that receives all the actors.
     */
    private static void collectInto(ComponentGroup group, Vector all) {
        final int length = group.children.size();
        for (int i = 0; i < length; i++) {
            LayoutNode child = (LayoutNode) group.children.elementAt(i);
            all.addElement(child);
            if (child instanceof ComponentGroup) {
                collectInto((ComponentGroup) child, all);
            }
        }
    }
    /**
     * Insertion sorts an array of nodes by z order.
     * The sort is stable to keep order consistent.
     * @param elements the nodes to sort.
     */ 
    static void sortByZ(LayoutNode[] elements){
        // Ascending by getTotalPadding: lower values paint first and higher ones end up on top.
        // Elements shift only on a strictly greater key, which keeps equal keys in order.
        final int length = elements.length;
        for (int i = 1; i < length; i++) {
            LayoutNode temp = elements[i];
            int prio = temp.getTotalPadding();
            int j = i - 1;
            for (; j >= 0; --j) {
                if (elements[j].getTotalPadding() <= prio) {
                    break;
                }
                elements[j + 1] = elements[j];
            }
            elements[j + 1] = temp;
        }
    }

	/**
     * Enables clipping on this actor. Any child actors will not paint
     * outside the specified bounds.
     *
     * @param x X coordinate of the left side of the clip rect.
     * @param y Y coordinate of the top side of the clip rect.
     * @param width Width of the clipping rectangle.
     * @param height Height of the clipping rectangle.
     */
    public final synchronized void setClip(int x, int y, int width,
            int height) {
        // Coordinates go straight to Graphics.clipRect, so they are pixels, not fixed point. Once
        // set, clipping stays on and later calls only move the rectangle.
        owner.requestRedraw();

        clipX = x;
        clipY = y;
        clipWidth = width;
        clipHeight = height;
        clipEnabled = true;
    }

    /**
     * Propagates to every direct child, visible or not.
     */
    public void update() {

        super.update();
        for (int j = 0; j < this.children.size(); j++) {

            LayoutNode child = (LayoutNode)
                    this.children.elementAt(j);
            child.update();
        }
    }
}
