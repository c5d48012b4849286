package unnamed;

import java.util.Vector;

/**
 * Single shared timer whose duration follows the store's offset setting.
 */
public final class ExpiryTimer implements IndexListener {
  public static ExpiryTimer instance;
  
  public long expiresAt;
  public long startTime;
  public long pausedAt;
  
  public long duration;
  long resumeAt = 0L;
  public Vector listeners;
  public TimerTickTask tickTask;
  boolean active = true;
  boolean expired;
  
  public static ExpiryTimer getInstance() {
    // Created on the first call.
    if(instance == null) {
      instance = new ExpiryTimer();
    }
    return instance;
  }
  
  /**
   * Checks whether the remaining time has run out.
   * 
   * @return value <code>true</code> if no time is left, which also marks
   * the timer as expired. Otherwise <code>false</code> is returned.
   */
  public final boolean checkExpired() {
    // Once expired is set, nothing shown here clears it.
    if(getRemainingMillis() <= 0) {
      expired = true;
      return true;
    }
    return false;
  }
  
  /**
   * Returns the remaining time in milliseconds, at most 15 minutes.
   * 
   * @return value of the time which could be left in milliseconds.<br>
   * <code>0</code> is returned when it has expired.
   */
  public final long getRemainingMillis() {
    // The window is 15 minutes, or 900000 ms, from startTime.
    long afterMillis = startTime + 15L * 60L * 1000L - System.currentTimeMillis();
    if(afterMillis > 15L * 60L * 1000L) {
      startTime = System.currentTimeMillis() - 15L * 60L * 1000L;
      afterMillis = 15L * 60L * 1000L;
    }
    // The result is never above 900000 and never below 0.
    if(afterMillis > 0L) {
      return afterMillis;
    }
    return 0L;
  }
  
  private ExpiryTimer() {
    listeners = new Vector();
    SettingsStore.openStore().addListener(this);
  }
  
  public final void reset() {
    startTime = System.currentTimeMillis();
    updateDuration();
  }

  public final void updateDuration() {
    // Intervals 0 to 3 give 15 minutes, 1 hour, 6 hours and 24 hours. Any other value gives 1 hour.
    // For example, 2 gives 21600000 ms.
    switch(SettingsStore.openStore().getUpdateInterval()) {
    case 0:
      duration = 15L * 60L * 1000L;
      break;
    case 1:
      duration = 60L * 60L * 1000L;
      break;
    case 2:
      duration = 360L * 60L * 1000L;
      break;
    case 3:
      duration = 1440L * 60L * 1000L;
      break;
    default:
      duration = 60L * 60L * 1000L;
      break;
    }
    // Must be called again whenever startTime changes.
    expiresAt = startTime + duration;
  }
  
  /**
   * Sets if the application is in background or foreground. When it becomes
   * inactive while a tick task exists, the resume time is set 3 seconds ahead.
   * 
   * @param isActive whether the application is in the active state or not.
   */
  public final void setActive(boolean isActive) {
    // Assigns and compares in one step, so resumeAt moves only on a real change to inactive.
    if(active != (active = isActive)) {
      if(tickTask != null && !active) {
        resumeAt = System.currentTimeMillis() + 3000L;
      }
    }
  }
  
  @Override
  public final void onIndexChanged(int index) {
    // Only store index 2 affects the duration.
    if(index == 2) {
      updateDuration();
    }
  }
}
