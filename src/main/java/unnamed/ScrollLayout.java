/*
 * A ScrollList that takes its scroll range from the marginY of the first and last items and shows
 * only the items near the viewport. It can also pass an alpha value or an active flag to every
 * TabScreen in the list.
 */
package unnamed;

final class ScrollLayout extends ScrollList {
  /** Loads the feed's pictures. */
  final ImageCache loader = ImageCache.getInstance();

  public ScrollLayout(BaseScreen screen, ViewState viewState, AffectorManager affectors, int gap) {
    super(screen, viewState, affectors, gap);
  }
  
  public final void notifyItemsSelected(int position) {
    for(int i = 0; i < list.items.size(); i++) {
      if(list.getItem(i) instanceof TabScreen) {
        ((TabScreen)list.getItem(i)).setAlpha(position);
      }
    }
  }
  
  public final void notifyItemsFocused(boolean active) {
    for(int i = 0; i < list.items.size(); i++) {
      if(list.getItem(i) instanceof TabScreen) {
        ((TabScreen)list.getItem(i)).setActive(active);
      }
    }
  }
  
  @Override
  protected final void updateScrollRange() {
    // An empty list gets the range 0 to 0.
    if(list.isEmpty()) {
      scrollMax = 0;
      scrollMin = 0;
      setScrollRange(scrollMin, scrollMax);
    } else {
      scrollMax = ((LayoutNode)list.getItem(list.items.size() - 1).asElement()).marginY;
      scrollMin = ((LayoutNode)list.getItem(0).asElement()).marginY;
      // Without a viewport, the bounds are stored but not applied.
      if(viewport != null) {
        // max is kept at least min, e.g. a first margin of 500 and a last margin of 200 give the
        // range 500 to 500.
        if(scrollMin > scrollMax)
          scrollMax = scrollMin;
        setScrollRange(scrollMin, scrollMax);
      }
    }
    setScrollBarVisible(scrollBarVisible);
  }
  
  @Override
  protected final void updateItemVisibility() {
    // The offset from scrollMin is shifted right by 8, e.g. 2560 becomes 10.
    int viewTop = scrollPos - scrollMin >> 8;
    int itemTop = 0;
    for(int j = 0; j < list.items.size(); j++) {
      ListEntry item;
      // Items that are not LayoutNodes add nothing to itemTop.
      if((item = list.getItem(j)) instanceof LayoutNode) {
        LayoutNode elem = (LayoutNode)item;
        int itemHeight = item.getWidthHint();
        // Visible if the item starts within one view height below viewTop and ends within half a
        // view height above it, e.g. with viewTop 300 and viewHeight 200, an item from 0 to 30
        // ends before 200 and is hidden.
        elem.setVisible(itemTop <= viewTop + viewHeight && itemTop + itemHeight >= viewTop - (viewHeight / 2));
        // The SelectableItem and VisibilityNode tests below run after itemTop has moved to the
        // next item's top, and use a wider margin of 960.
        itemTop += itemHeight;
        if(item instanceof SelectableItem) {
          ((SelectableItem)item).setChecked(itemTop <= viewTop + viewHeight + 960 && itemTop + itemHeight >= viewTop - 960);
        } else if(item instanceof VisibilityNode) {
          ((VisibilityNode)item).setPressed(itemTop <= viewTop + viewHeight + 960 && itemTop + itemHeight >= viewTop - 960);
        }
      }
    }
  }
}
