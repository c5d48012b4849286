/*
 * Repeating timed task: advanceTime marks a run as pending once the scheduled time has passed and
 * moves the schedule forward, and step then calls update at most once per pending mark. The first
 * run is due one interval after the screen's elapsed time plus the offset, and tick restarts that
 * schedule from a given time.
 */
package unnamed;

public abstract class IntervalTask extends TimedTask {

  private int interval;
  private int offset;
  private boolean pending;
  private long nextTime;

  public IntervalTask(BaseScreen screen, int interval) {
    this(screen, interval, 0);
  }
  public IntervalTask(BaseScreen screen, int interval, int offset) {
    super(screen);
    this.interval = interval;
    this.offset = offset;
    this.startTime = screen.getElapsedTime() + offset;
    this.nextTime = this.startTime + interval;
  }


  public final void tick(long time) {
    this.startTime = time + this.offset;
    this.nextTime = this.startTime + this.interval;
  }

  public final void step() {
    if (this.pending) {
      update();
      this.pending = false;
    }
  }

  public final void advanceTime(long now) {
    // A zero or negative interval sets finished and schedules nothing.
    if (this.interval <= 0) {
      this.finished = true;
      return;
    }
    // skip all intervals that have already elapsed
    if ( now >= this.nextTime) {
      // Every missed interval is skipped in one step, e.g. interval 100, nextTime 1000, now 1250
      // gives 1000 + (1 + 2) * 100 = 1300; update still runs only once.
      this.nextTime += (1L + (now - this.nextTime) / this.interval) * this.interval;
      this.pending = true;
    }
  }

}
