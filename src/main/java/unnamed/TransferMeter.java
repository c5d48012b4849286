package unnamed;

/**
 * -1 means not counting. Counting starts at 0 when the tracker goes idle and resets when it stops
 * being idle.
 */
final class TransferMeter
{
    private long bytesSent;

    public TransferMeter()
    {

      reset();
        }

    public final synchronized void reset()
    {
      this.bytesSent = -1L;
    }

    public final synchronized void onKeyState(KeyStateTracker tracker)
    {
      if (!tracker.isIdle() && this.bytesSent > -1L)
        {
          reset();
        }

      else
        {
          if ((tracker.isIdle()) && (this.bytesSent == -1L))
            {
              this.bytesSent = 0L;
            }
        }
    }

    /**
     * Ignored while not counting and for counts of zero or less.
     */
    public final synchronized void addBytes(long byteCount)
    {
      if (this.bytesSent > -1L && byteCount > 0L)
        {
          this.bytesSent += byteCount;
        }
    }
}
