/*
 * Keeps the device lights on from a background thread that calls setLights every 10 seconds while
 * running is true; stop only clears the flag, and the thread exits at its next check.
 */
package unnamed;

import com.nokia.mid.ui.DeviceControl;

public final class BacklightKeeper implements Runnable {
  private Thread thread = null;
  private boolean running = false;
  
  BacklightKeeper() {}
  
  public final synchronized void start() {
    if(!running) {
      running = true;
      // A thread that has not yet seen running false keeps looping, so start right after stop
      // reuses it instead of starting a second one.
      if(thread == null) {
        thread = new Thread(this);
        thread.start();
      }
    }
  }
  
  public final synchronized void stop() {
    running = false;
  }
  
  @Override
  public final void run() {
    while(true) {
      synchronized(this) {
        if(!running) {
          thread = null;
          return;
        }
      }
      DeviceControl.setLights(0, 100);
      try {
        Thread.sleep(10000);
      } catch(InterruptedException e) {
        Logger.logInfo(this, "run - could not sleep for specified amount of time");
      }
    }
  }
}
