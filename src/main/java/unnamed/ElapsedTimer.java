/*
 * Counts idle time, with -1 meaning stopped; counting starts at zero once input goes idle.
 */
package unnamed;

final class ElapsedTimer
{
    private long accumulatedTime;
    
    public ElapsedTimer()
    {
        this.reset();
    }
    
    public final synchronized void reset()
    {
        this.accumulatedTime = -1L;
    }
    
    /**
     * Idle while stopped starts at 0; input while counting stops again, so each idle stretch is
     * timed from zero.
     */
    public final synchronized void updateState(KeyStateTracker keyState)
    {
        if (!keyState.isIdle() &&
            this.accumulatedTime > -1L)
        {
            this.reset();
        }
        else if (keyState.isIdle() &&
                 this.accumulatedTime == -1L)
        {
            this.accumulatedTime = 0L;
        }
    }
    
    /**
     * Ignores zero or negative steps and any step while stopped.
     */
    public final synchronized void addElapsed(long elapsed)
    {
        if (this.accumulatedTime > -1L &&
            elapsed > 0L)
        {
            this.accumulatedTime += elapsed;
        }
    }
}
