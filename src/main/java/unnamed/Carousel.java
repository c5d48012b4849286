/*
 * Holds an ordered list of entries whose nodes sit in a content group, plus one current entry. The
 * content group is added to rootGroup between a back group, which holds the selection frame, and a
 * front group. selectIndex is the single path for selection changes: it unfocuses the old entry,
 * focuses the new one, moves the frame and tells every registered Toggleable. Key input goes first
 * to the current entry and then to the handler, which turns UP and DOWN into step(). The frame
 * glides to its new place by a tween in the shared AffectorManager unless the move is instant.
 */
package unnamed;

import java.util.Vector;

/**
 * Vertical focus list of ListEntry items. The handler lays the items out and maps UP and DOWN to
 * selectPrevious() and selectNext(); the target frame follows the selected item.
 */
public final class Carousel implements MenuModel {
    public ComponentGroup rootGroup;
    ComponentGroup backGroup;
    ComponentGroup contentGroup;
    ComponentGroup frontGroup;
    AffectorManager affectors;
    SelectionListener handler = new ItemLayout((byte) 0);
    Vector items = new Vector();
    Vector listeners = new Vector();
    public ListEntry currentItem;
    public int currentIndex = 0;
    int firstActiveIndex = -1;
    public boolean wrapAround = true;
    StretchBitmapSprite target;
    /**
     * The running frame tween, kept so a newer move can cancel it before starting its own.
     */
    TimedTask scrollAffector;
    private final BaseScreen screen;
    /**
     * When false, the selection is still tracked, but no entry is focused and the frame is hidden.
     */
    private boolean focused = true;

    public Carousel(BaseScreen screen, AffectorManager affectors) {
        this.screen = screen;
        this.affectors = affectors;
        rootGroup = new ComponentGroup(screen);
        backGroup = new ComponentGroup(screen);
        contentGroup = new ComponentGroup(screen);
        frontGroup = new ComponentGroup(screen);
        rootGroup.addChild(backGroup);
        rootGroup.addChild(contentGroup);
        rootGroup.addChild(frontGroup);
    }

    public final int getItemCount() {
        return items.size();
    }

    public final ListEntry getItem(int index) {
        return index >= 0 && index < items.size() ? (ListEntry) items.elementAt(index) : null;
    }

    public final boolean selectPrevious() {
        return step(-1);
    }

    public final boolean selectNext() {
        return step(1);
    }

    /** Selects the next focusable item in the direction; false when there is none. */
    private boolean step(int dir) {
        int n = items.size();
        // With no current entry, a forward step starts from -1 so the first check is index 0; a
        // backward step starts from currentIndex.
        int i = currentItem == null && dir > 0 ? -1 : currentIndex;
        // The loop runs at most n times, so a list with no focusable entry returns false instead
        // of looping forever.
        for (int k = 0; k < n; k++) {
            i += dir;
            if (i < 0 || i >= n) {
                if (!wrapAround) {
                    return false;
                }
                // Wraps past either end: with n = 4, i = -1 becomes 3 and i = 4 becomes 0.
                i = (i + n) % n;
            }
            if (getItem(i).isFocusable()) {
                selectIndex(i, false);
                return true;
            }
        }
        return false;
    }

    public final void addItem(ListEntry item) {
        items.addElement(item);
        contentGroup.addChild(item.asElement());
        // The handler runs after the node is added, so its layout already includes the new item.
        handler.onAdd(this);
    }

    public final void removeItem(ListEntry item) {
        items.removeElement(item);
        contentGroup.removeChild(item.asElement());
        // Removing the current entry clears the selection but leaves currentIndex as it was, so
        // reselectCurrent can pick the entry that has moved into that index.
        if (item == currentItem) {
            item.setFocused(false);
            currentItem = null;
        }
        handler.onRemove(this);
    }

    public final boolean isEmpty() {
        return items.isEmpty();
    }

    public final void selectIndex(int index, boolean instant) {
        ListEntry item = getItem(index);
        if (item == null) {
            return;
        }
        // The old entry loses focus only when it differs from the new one, so selecting the same
        // entry again does not toggle its focus.
        if (currentItem != null && currentItem != item) {
            currentItem.setFocused(false);
        }
        currentIndex = index;
        currentItem = item;
        // While the carousel is unfocused the index still changes, and setFocused(true) applies
        // the focus later.
        if (focused) {
            item.setFocused(true);
        }
        moveTarget(instant);
        notifySelectionMoved(instant);
    }

    public final void selectItem(ListEntry item) {
        // An item that is not in the list gives index -1, which getItem turns into null, so
        // nothing happens.
        selectIndex(items.indexOf(item), false);
    }

    /** Selects the current index again, or the first focusable item if that one cannot be. */
    public final void reselectCurrent() {
        ListEntry item = getItem(currentIndex);
        // Falls back to a scan from the top when the remembered index is out of range or cannot
        // take focus.
        if (item != null && item.isFocusable()) {
            selectIndex(currentIndex, true);
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            if (getItem(i).isFocusable()) {
                selectIndex(i, true);
                return;
            }
        }
    }

    public final void setTarget(StretchBitmapSprite frame) {
        if (target != null) {
            backGroup.removeChild(target);
        }
        target = frame;
        if (frame != null) {
            backGroup.addChild(frame);
            moveTarget(true);
        }
    }

    /** Slides the target to the current item's place, or puts it there at once. */
    private void moveTarget(boolean instant) {
        // Setting both flags makes AffectorManager drop the old tween without running its reset()
        // hook.
        if (scrollAffector != null) {
            scrollAffector.finished = true;
            scrollAffector.cancelled = true;
            scrollAffector = null;
        }
        if (target == null) {
            return;
        }
        target.setVisible(focused && currentItem != null);
        if (currentItem == null) {
            return;
        }
        final LayoutNode to = currentItem.asElement();
        // Without an AffectorManager there is nothing to run a tween, so the frame jumps to its
        // place.
        if (instant || affectors == null) {
            target.setMargins(to.marginX, to.marginY);
            return;
        }
        final StretchBitmapSprite frame = target;
        // Only the vertical margin is animated, from the frame's current marginY to the entry's;
        // update() applies the tween value pixels[0] each frame, with X set straight to the
        // entry's.
        scrollAffector = affectors.add(new IntArrayTween(screen, frame.marginY, to.marginY, 150, 1, (byte) 0) {
            public void update() {
                frame.setMargins(to.marginX, pixels[0]);
            }
        });
    }

    public final void setFocused(boolean focus) {
        focused = focus;
        if (currentItem != null) {
            currentItem.setFocused(focus);
        }
        if (target != null) {
            target.setVisible(focus && currentItem != null);
        }
    }

    public final void addListener(Toggleable listener) {
        listeners.addElement(listener);
    }

    public final void notifySelectionMoved(boolean instant) {
        for (int i = 0; i < listeners.size(); i++) {
            ((Toggleable) listeners.elementAt(i)).onSelectionMoved(instant);
        }
    }

    public final boolean handleInput(KeyStateTracker keys) {
        // The current entry gets the key first; the handler sees it only if the entry does not use
        // it, or if there is no current entry.
        return currentItem != null && currentItem.handleKey(keys) || handler != null && handler.handleKey(keys, this);
    }

    /** Registers the current item's commands. */
    public final void fireSelect() {
        if (currentItem != null) {
            currentItem.show();
        }
    }

    /** Removes the current item's commands. */
    public final void fireCancel() {
        if (currentItem != null) {
            currentItem.hide();
        }
    }
}
