/*
 * Wraps a non-wrapping Carousel in a clipped group with a slider bar, and keeps the scroll range,
 * slider and item visibility in step with the list. Scroll values carry 8 fraction bits. When a
 * viewport is given, a ScrollAdjuster is added to the list's affectors, and onSelectionMoved
 * points both it and the slider at the current item's marginY. Adding or removing an item
 * recomputes the range, moves the slider and refreshes which items are visible. destroy clears the
 * groups and sets the list's items, listeners and handler to null, so later calls that use them
 * throw.
 */
package unnamed;

public class ScrollList implements Toggleable {
  /**
   * Passed as the flag to setItemActive for each item added or removed.
   */
  boolean itemsActive = true;
  public Carousel list;
  public ViewState viewport;
  public int scrollMin;
  public int scrollMax;
  public int scrollPos;
  
  public int viewHeight;
  
  private SliderPanel scrollBar;
  private ValueSmoother scrollAnimation;
  private ScrollObserver scrollListener;
  
  private BaseScreen context;
  
  public ScrollList(BaseScreen context, ViewState viewport, AffectorManager affectorManager, int y) {
    // Uses a visible height of 135 and builds its own slider.
    this(context, viewport, affectorManager, y, 135, null);
  }
  
  public ScrollList(BaseScreen context, ViewState viewport, AffectorManager affectorManager, int y, int height, SliderPanel sliderPanel) {
    this.context = context;
    this.scrollListener = null;
    
    this.list = new Carousel(context, affectorManager);
    list.addListener(this);
    // Set before updateScrollRange, which passes it on to the bar at the end of the constructor.
    this.scrollBarVisible = true;
    this.list.wrapAround = false;
    
    this.viewport = viewport;
    this.scrollPos = 0;
    if (this.viewport != null) {
      // Create the scroll animator and register it with the list's affectors
      this.scrollAnimation = new ScrollAdjuster(this, context);
      
      AffectorManager affectors = this.list.affectors;
      if (affectors != null) {
        affectors.add(this.scrollAnimation);
      }
    }
    
    this.viewHeight = height;
    // The shift binds looser than the additions, so the whole sum becomes fixed point. For
    // example, y 10 and height 135 give (top + 77) << 8, which centres the group on the
    // visible band.
    int scrollGroupY = this.context.top + y + this.viewHeight / 2 << 8;
    this.list.rootGroup.setPosition(0, scrollGroupY);
    this.list.rootGroup.setClip(0, y, this.context.width, height);
    this.scrollBar = sliderPanel;
    if (scrollBar == null) {
      // A default slider is created only when the caller passes none.
      this.scrollBar = new SliderPanel(this.context, affectorManager, this.viewHeight, "/scrollbar.png", "ScrollBarBackground");
    }
    this.list.rootGroup.addChild(scrollBar);
    
    // Runs last because it needs the scroll bar to exist when it applies visibility.
    updateScrollRange();
  }
  
  public final void layoutContent(int scrollGroupY, int viewHeight) {
    this.viewHeight = viewHeight;
    
    int scrollGroupY2 = this.context.top + scrollGroupY + this.viewHeight / 2 << 8;
    this.list.rootGroup.setPosition(0, scrollGroupY2);
    this.list.rootGroup.setClip(0, scrollGroupY, this.context.width, viewHeight);
    
    SliderPanel slider = this.scrollBar;
    
    int viewHeight2 = this.viewHeight;
    // The slider's travel is symmetric around centre. With viewHeight 135 and a label 10 high,
    // (127 / 2) - 5 = 58, so the range is ±58 << 8, and the track is 135 - 18 = 117 high.
    slider.maxScroll = (((viewHeight2 - 8) / 2) - (slider.label.getHeight() / 2)) << 8;
    slider.minScroll = (-((viewHeight2 - 8) / 2) + (slider.label.getHeight() / 2)) << 8;
    slider.slider.setSize(slider.slider.getTemplateWidth(), viewHeight2 - 18);
    
    // The slider moves only when there is an item: the current one, or else the first.
    if (!list.isEmpty()) {
      ListEntry item = list.currentItem;
      if (item == null) {
        item = list.getItem(0);
      }
      if (item != null)
      setScrollPosition(item.asElement().marginY, getScrollRange(), 64);
    }
    updateItemVisibility();
  }
  
  public final void addItem(ListEntry item) {
    list.addItem(item);
    updateScrollRange();
    ListEntry item2 = list.currentItem;
    if (item2 == null) {
      item2 = list.getItem(0);
    }
    // The item just added makes the list non-empty, so there is always a current or first item to
    // scroll to.
    setScrollPosition(item2.asElement().marginY, getScrollRange(), 64);
    updateItemVisibility();
    setItemActive(item, this.itemsActive);
  }
  
  public final void removeItem(ListEntry item) {
    list.removeItem(item);
    updateScrollRange();
    ListEntry item2 = list.currentItem;
    if (item2 == null) {
      item2 = list.getItem(0);
    }
    // The current (or first) item is selected again by its index before the slider moves to it.
    scrollTo(list.items.indexOf(item2));
    setScrollPosition(item2.asElement().marginY, getScrollRange(), 64);
    updateItemVisibility();
    setItemActive(item, this.itemsActive);
  }
  
  protected void updateScrollRange() {
    if (list.isEmpty()) {
      scrollMax = scrollMin = 0;
      if (viewport != null) {
        setScrollRange(scrollMin, scrollMax);
      }
    } else {
      ListEntry item = list.getItem(list.items.size() - 1);
      // getWidthHint serves as the item height. With the last item at marginY 200 << 8, height 40
      // and viewHeight 135, the sum is (200 + 20 - 67) << 8 = 153 << 8. scrollMin mirrors this
      // from the first item.
      this.scrollMax = ((LayoutNode)item.asElement()).marginY + ((item.getWidthHint() / 2 - viewHeight / 2) << 8);
      item = list.getItem(0);
      this.scrollMin = ((LayoutNode)item.asElement()).marginY - ((item.getWidthHint() / 2 - viewHeight / 2) << 8);
      if (viewport != null) {
        // When the content is shorter than the view, min exceeds max, and the range collapses to
        // the single value scrollMin.
        if (scrollMin > scrollMax) {
          scrollMax = scrollMin;
        }
        setScrollRange(scrollMin, scrollMax);
      }
    }
    setScrollBarVisible(scrollBarVisible);
  }
  
  public final void setScrollRange(int minValue, int maxValue) {
    // The viewport keeps the lower bound in maxY and the upper bound in minY, with X fixed at 0. A
    // scrollY outside the new range is reset to the nearer bound.
    viewport.maxX = 0;
    viewport.maxY = minValue;
    viewport.minX = 0;
    viewport.minY = maxValue < minValue ? minValue : maxValue;
    if (viewport.scrollY < minValue) {
      viewport.reset(minValue);
    } else if (viewport.scrollY > maxValue) {
      viewport.reset(maxValue);
    }
  }
  
  public final void scrollTo(final int index) {
    list.selectIndex(index, false);
  }
  
  private void setScrollPosition(int targetValue, int[] scrollRange, int changeRate) {
    SliderPanel slider = scrollBar;
    if (slider.model != null) {
      slider.model.rate = changeRate;
    }
    slider.updateValue(targetValue, scrollRange);
  }
  
  public final void focusSelected() {
    list.handler.onRemove(list);
    // The range is recomputed before the current item is selected again, so the selection scrolls
    // within the new bounds.
    updateScrollRange();
    if (!list.isEmpty()) {
      list.selectItem(list.currentItem);
    }
  }
  
  private int[] getScrollRange() {
    return new int[] { scrollMin, scrollMax };
  }
  
  public final boolean dispatchEvent(KeyStateTracker event) {
    return list.handleInput(event);
  }
  
  public final void destroy() {
    if (scrollAnimation != null) {
      // Both animators are marked finished and cancelled before their references are dropped.
      scrollAnimation.finished = true;
      scrollAnimation.cancelled = true;
    }
    scrollAnimation = null;
    if (scrollBar != null)
      scrollBar.removeAllChildren(true);
    scrollBar = null;
    if (list.scrollAffector != null) {
      list.scrollAffector.finished = true;
      list.scrollAffector.cancelled = true;
    }
    list.scrollAffector = null;
    list.frontGroup.removeAllChildren(true);
    list.contentGroup.removeAllChildren(true);
    list.backGroup.removeAllChildren(true);
    list.target = null;
    list.firstActiveIndex = -1;
    list.currentItem = null;
    list.currentIndex = 0;
    list.firstActiveIndex = -1;
    list.rootGroup.removeAllChildren(true);
    list.handler = null;
    if (list.listeners != null && list.listeners.size() > 0)
      list.listeners.removeAllElements();
    list.listeners = null;
    if (list.items != null && list.items.size() > 0)
      list.items.removeAllElements();
    list.items = null;
  }
  
  public final int getItemCount() {
    return list.items.size();
  }
  
  public final void resume() {
  }
  
  /**
   * An instant move uses rate 64, any other rate 10. The animation's first value is then snapped to
   * the current item's marginY, clamped into [scrollMin, scrollMax].
   */
  public final void onSelectionMoved(boolean instant) {
    if (scrollAnimation != null && list.currentItem != null) {
      int changeRate;
      if (instant) {
        setScrollPosition(list.currentItem.asElement().marginY, getScrollRange(), 64);
        changeRate = 64;
        scrollAnimation.rate = changeRate;
      } else {
        setScrollPosition(list.currentItem.asElement().marginY, getScrollRange(), 10);
        changeRate = 10;
        scrollAnimation.rate = changeRate;
      }
      // The animation's value is clamped into the range: a marginY of 300 << 8 with scrollMax 153
      // << 8 becomes 153 << 8.
      int min = ((LayoutNode)list.currentItem.asElement()).marginY;
      if (min > scrollMax) {
        min = scrollMax;
      } else if (min < scrollMin) {
        min = scrollMin;
      }
      ((ValueSmoother)scrollAnimation).values[0] = min;
    }
  }
  
  public boolean scrollBarVisible;
  
  public final void setScrollBarVisible(boolean visible) {
    this.scrollBarVisible = visible;
    scrollBar.setVisible(visible);
  }
  
  protected void updateItemVisibility() {
    // Scroll values are fixed point with 8 fractional bits
    int viewTop = scrollPos - scrollMin >> 8;
    int itemTop = 0;

    for (int i = 0; i < list.items.size(); i++) {
      ListEntry item;
      if ((item = list.getItem(i)) instanceof LayoutNode) {
        LayoutNode node = ((LayoutNode)item);
        int itemHeight = item.getWidthHint();
        // itemTop adds up the heights from 0. An item is shown when its span overlaps the band
        // from viewTop to viewTop + viewHeight.
        node.setVisible(itemTop <= viewTop + this.viewHeight && itemTop + itemHeight >= viewTop);
        itemTop += itemHeight;
        if (item instanceof SelectableItem)
          ((SelectableItem)item).setChecked(itemTop <= viewTop + this.viewHeight + 960 && itemTop + itemHeight >= viewTop + -960);
        else if (item instanceof VisibilityNode)
          ((VisibilityNode)item).setPressed(itemTop <= viewTop + this.viewHeight + 960 && itemTop + itemHeight >= viewTop + -960);
      }
    }
  }
  
  private static void setItemActive(ListEntry item, boolean active) {
    if (item instanceof SelectableItem) {
      SelectableItem selectable = (SelectableItem)item;
      // The flag is stored in hidden, and the item is then asked to refresh its state.
      selectable.hidden = active;
      selectable.updateState();
      return;
    }
    if (item instanceof VisibilityNode) {
      VisibilityNode node = (VisibilityNode)item;
      node.hidden = active;
      node.refreshState();
      return;
    }
  }
  
  public final void onShow() {
    // onShow and onHide forward to the carousel's select and cancel notifications.
    if (list != null)
      list.fireSelect();
  }
  
  public final void onHide() {
    if (list != null)
      list.fireCancel(); 
  }

  /**
   * Applies setItemActive to every item of the given list.
   */
  static void setAllItemsActive(ScrollList list, boolean active) {
    for (int i = 0; i < list.list.items.size(); i++)
      setItemActive(list.list.getItem(i), active);
  }
}
