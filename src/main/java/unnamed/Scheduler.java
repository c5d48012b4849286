package unnamed;

/**
 * Timing callbacks: start and tick get a time value, pause and resume do not.
 */
public interface Scheduler {
  public abstract void onStart(long time);
  public abstract void onTick(long time);
  public abstract void onPause();
  public abstract void onResume();
}
