/*
 * Polls one ExpiryTimer on each update() and restarts its period when the wall clock has passed
 * expiresAt (and resumeAt) or when expired is set. Each listener is told whether the expiry was
 * forced, and the flag is then cleared. Layout building and key handling do nothing.
 */
package unnamed;

/**
 * Drives one ExpiryTimer. Nothing happens while the timer has no tick task or while active is set.
 */
public final class TimerTickTask extends ScreenLayer
{

    private final ExpiryTimer timer;

    public TimerTickTask(ExpiryTimer expirytimer, BaseScreen basescreen)
    {
        super(basescreen);
        timer = expirytimer;
    }

    public final void update()
    {
        ExpiryTimer expirytimer;
        if((expirytimer = timer).tickTask != null && !expirytimer.active)
        {
            long l;
            boolean flag;
            // If the clock is more than one duration away from expiresAt in either direction,
            // expiresAt is reset to now instead of firing. Example: now 500000, expiresAt 100000,
            // duration 60000 gives expiresAt 500000.
            if(Math.abs((l = System.currentTimeMillis()) - expirytimer.expiresAt) > expirytimer.duration)
                expirytimer.expiresAt = l;
            if((l > expirytimer.expiresAt && l >= expirytimer.resumeAt) || expirytimer.expired)
            {
                flag = expirytimer.expired;
                // The previous start is kept in pausedAt before a new period begins now.
                expirytimer.pausedAt = expirytimer.startTime;
                expirytimer.startTime = System.currentTimeMillis();
                expirytimer.expiresAt = expirytimer.startTime + expirytimer.duration;
                for(int i = 0; i < expirytimer.listeners.size(); i++)
                {
                    ((MoodRequestListener)expirytimer.listeners.elementAt(i)).onExpired(flag);
                }
                // Cleared only after all listeners run, so a forced expiry is reported once.
                expirytimer.expired = false;
            }
        }
    }

    public final void buildLayout()
    {
    }

    public final void handleKey(KeyStateTracker keystatetracker)
    {
    }
}
