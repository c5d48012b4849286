/*
 * Runnable whose run only takes and releases its own monitor.
 */
package unnamed;

final class NoOpRunnable implements Runnable
{
  public final void run()
  {
    synchronized (this)
    {
      ;
    }
  }
}
