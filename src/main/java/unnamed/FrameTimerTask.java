/*
 * Timer task that sends the data usage report each time it runs.
 */
package unnamed;

import java.util.TimerTask;

final class FrameTimerTask extends TimerTask {
    public final void run() {
        DataUsageReporter.sendUsageReport();
    }
}
