/*
 * Counts idle time, with -1 meaning not counting. The first idle key state starts the count at 0,
 * addTime adds positive amounts only while counting, and any non-idle state returns it to -1.
 */
package unnamed;

final class TransferMeter
{
    private long idleTime;

    public TransferMeter()
    {

      reset();
        }

    public final synchronized void reset()
    {
      this.idleTime = -1L;
    }

    public final synchronized void onKeyState(KeyStateTracker tracker)
    {
      if (!tracker.isIdle() && this.idleTime > -1L)
        {
          reset();
        }

      else
        {
          if ((tracker.isIdle()) && (this.idleTime == -1L))
            {
              this.idleTime = 0L;
            }
        }
    }

    public final synchronized void addTime(long elapsed)
    {
      if (this.idleTime > -1L && elapsed > 0L)
        {
          this.idleTime += elapsed;
        }
    }
}
