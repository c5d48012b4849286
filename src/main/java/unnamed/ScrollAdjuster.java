/*
 * Each frame, copies the smoothed value pixels[0] into the scroll list's scrollPos, kept within
 * scrollMin to scrollMax. A value out of range resets the smoother to the bound it crossed. While
 * the position is moving, the list's items are switched active; on the first frame without
 * movement they are switched off again.
 */
package unnamed;

final class ScrollAdjuster extends ValueSmoother
{
  private final ScrollList scroller;

  ScrollAdjuster(ScrollList scroller, BaseScreen screen)
  {
    super(screen);
    this.scroller = scroller;
  }

  public final void update()
  {
    int previousPos = this.scroller.scrollPos;

    if (this.pixels[0] > this.scroller.scrollMax)
    {
      this.reset(this.scroller.scrollMax);
      this.scroller.scrollPos = this.scroller.scrollMax;
    }
    else if (this.pixels[0] < this.scroller.scrollMin)
    {
      this.reset(this.scroller.scrollMin);
      this.scroller.scrollPos = this.scroller.scrollMin;
    }
    else
    {
      // In range, the position is the value plus 4 and is capped at the maximum. For example, 100
      // gives 104, and with a maximum of 102 it gives 102.
      this.scroller.scrollPos = this.pixels[0] + 4;

      if (this.scroller.scrollPos > this.scroller.scrollMax)
      {
        this.scroller.scrollPos = this.scroller.scrollMax;
      }
    }

    if (this.scroller.scrollPos != previousPos)
    {
      this.scroller.viewport.reset(this.scroller.scrollPos);
      this.scroller.updateItemVisibility();

      // setAllItemsActive is called only when the state changes, not on every frame.
      if (!this.scroller.itemsActive)
      {
        this.scroller.itemsActive = true;
        ScrollList.setAllItemsActive(this.scroller, this.scroller.itemsActive);
        return;
      }
    }
    else if (this.scroller.itemsActive)
    {
      this.scroller.itemsActive = false;
      ScrollList.setAllItemsActive(this.scroller, this.scroller.itemsActive);
    }
  }
}
