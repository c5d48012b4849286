package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

/**
 * Canvas screen that runs its own frame loop thread. show starts the loop and hide asks it to
 * stop.
 */
public final class MainGameCanvas extends BaseScreen implements Runnable
{
  private boolean restartRequested;
  private boolean stopRequested;
  private boolean running;
  private long lastFrameTime;
  private long frameOffset;
  public Vector renderListeners;
  MainCanvas canvas;
  private boolean visible;
  private Thread thread;
  private CommandDispatcher dispatcher;
  private ElapsedTimer updateClock = new ElapsedTimer();
  public BacklightKeeper backlight = new BacklightKeeper();

  public MainGameCanvas()
  {
    this.canvas = new MainCanvas(this);
    this.thread = null;
    this.dispatcher = new CommandDispatcher(this.canvas, true);
    this.updateScreenSize();
    this.keyState.setGameActionMapper(this.canvas);
    // frameSleep is the sleep in milliseconds between busy frames. At 0 or below the loop skips
    // painting and sleeps 100 ms.
    this.frameSleep = 1;
    this.lastFrameTime = System.currentTimeMillis();
  }

  public final CommandDispatcher getDispatcher()
  {
    return this.dispatcher;
  }

  public final void run()
  {
    System.currentTimeMillis();
    this.recordFrameOffset();
    this.updateClock.reset();
    boolean redrawPending = false;

    while (!this.stopRequested)
    {
      long frameStart = System.currentTimeMillis();

      try
      {
        // Frame time continues from lastFrameTime rather than following the wall clock directly.
        long now = System.currentTimeMillis() - this.frameOffset;

        // the clock went backwards or jumped ahead: re-base the frame time
        if (this.lastFrameTime > now || this.lastFrameTime + 20000L < now)
        {
          // After re-basing, now equals lastFrameTime, so the timer gets 0 elapsed instead of a
          // negative value or a jump of more than 20000 ms.
          this.recordFrameOffset();
          now = this.lastFrameTime;
        }

        if (this.running)
        {
          this.updateClock.addElapsed(now - this.lastFrameTime);
          this.lastFrameTime = now;
          KeyStateTracker keys;

          // Input is polled until none is left. Each batch goes to layers from last to first, and
          // an exception in one layer is logged without stopping the others.
          do
          {
            keys = this.keyQueue.poll();
            this.updateClock.updateState(keys);
            Vector layerList = this.snapshot.snapshotPrimary();

            for (int index = (layerList == null ? 0 : layerList.size()) - 1; index >= 0; --index)
            {
              ScreenLayer layer = (ScreenLayer) layerList.elementAt(index);

              if (layer.attached && layer.isVisibleInTree() && layer.activated)
              {
                try
                {
                  layer.handleKey(keys);
                }
                catch (Throwable e)
                {
                  Logger.logException(this, e, new StringBuffer().append("process - Exception when handling input for layer ").append(layer).toString());
                }
              }
            }
          }
          while (this.keyQueue.hasMore());

          this.dispatcher.dispatchPending();
          this.updateLayers();
        }

        if (this.frameSleep > 0)
        {
          if (redrawPending || this.consumeRedraw())
          {
            this.canvas.repaint();
            this.canvas.serviceRepaints();
          }

          try
          {
            // If another redraw was requested during painting, sleep briefly and repaint on the
            // next pass. Otherwise, while dirty, the frame is padded to repaintDelay: with 50 and
            // 12 ms used, it sleeps 38.
            if ((redrawPending = this.consumeRedraw()) || !this.dirty)
            {
              Thread.sleep(this.frameSleep);
              continue;
            }

            long elapsed;
            if ((elapsed = System.currentTimeMillis() - frameStart) < this.repaintDelay)
            {
              Thread.sleep(this.repaintDelay - elapsed);
              continue;
            }

            Thread.sleep(this.frameSleep);
          }
          catch (Exception e)
          {
            Logger.logException(this, e, "run");
            continue;
          }

          continue;
        }

        try
        {
          Thread.sleep(100L);
        }
        catch (Exception e)
        {
          Logger.logException(this, e, "run");
        }
      }
      catch (Throwable e)
      {
        // Catching Throwable keeps the loop alive after any single-frame failure.
        Logger.logException(this, e, "run");
        e.printStackTrace();
      }
    }

    // Cleared so the next loop is not stopped at once. If show arrived while stopping, a new
    // thread starts here. Under the lock that show and hide take, so neither can slip in
    // between the check and the change.
    synchronized (this)
    {
      this.stopRequested = false;

      if (this.restartRequested)
      {
        this.restartRequested = false;
        this.thread = new Thread(this);
        this.thread.start();
      }
      else
      {
        this.running = false;
        this.thread = null;
      }
    }
  }

  private void updateLayers()
  {
    // After the frame clock ticks, runs update on every enabled, active layer from first to last
    // each frame.
    this.affectorManager.update(this.lastFrameTime);
    Vector layerList;

    if ((layerList = this.snapshot.snapshotPrimary()) != null)
    {
      for (int index = 0; index < layerList.size(); ++index)
      {
        ScreenLayer layer = (ScreenLayer) layerList.elementAt(index);

        if (layer.attached && layer.isVisibleInTree())
        {
          try
          {
            layer.update();
          }
          catch (Throwable e)
          {
            Logger.logException(this, e, new StringBuffer().append("process - Exception when processing layer ").append(layer).toString());
          }
        }
      }
    }
  }

  public final long getElapsedTime()
  {
    return this.lastFrameTime;
  }

  private void recordFrameOffset()
  {
    // Chosen so that currentTimeMillis minus frameOffset equals lastFrameTime right now.
    this.frameOffset = System.currentTimeMillis() - this.lastFrameTime;
  }

  private void notifyVisibility(int state)
  {
    int count = this.renderListeners != null?this.renderListeners.size():0;

    for (int index = 0; index < count; ++index)
    {
      ((RenderListener)this.renderListeners.elementAt(index)).onStateChanged(state);
    }
  }

  final synchronized void show()
  {
    if (!this.visible)
    {
      this.visible = true;
      Logger.logInfo(this, "show()");
      this.notifyVisibility(1);
      Logger.logInfo(this, "start()");
      this.updateClock.reset();

      // the old loop is still winding down; let it start a new thread when it ends
      if (this.running)
      {
        this.restartRequested = true;
        return;
      }

      this.running = true;
      this.thread = new Thread(this);
      this.thread.start();
    }
  }

  final synchronized void hide()
  {
    if (this.visible)
    {
      this.visible = false;
      Logger.logInfo(this, "hide()");
      this.notifyVisibility(0);
      Logger.logInfo(this, "stop()");
      // Only flags the stop; running stays true until the loop exits, which is what show checks.
      // A restart that show left for the old loop is dropped: the screen is hidden again.
      this.stopRequested = true;
      this.restartRequested = false;
    }
  }

  public final void exitFullScreen()
  {
    this.canvas.setFullScreenMode(false);
    this.updateScreenSize();
  }

  public final void updateScreenSize()
  {
    this.setScreenSize(this.canvas.getWidth(), this.canvas.getHeight());
  }

  private synchronized void setScreenSize(int width, int height)
  {
    // always treat the screen as portrait
    if (width > height)
    {
      int swap = height;
      height = width;
      width = swap;
    }

    // Bounds are recomputed and listeners told only on a real change. For example, 240 × 320 gives
    // left -120, right 120, top -160, bottom 160.
    if (width != this.width || height != this.height)
    {
      Logger.logInfo(this, new StringBuffer().append("Setting screen size: ").append(width).append(" * ").append(height).toString());
      this.width = width;
      this.height = height;
      this.originX = this.width / 2;
      this.originY = this.height / 2;
      this.top = -this.height / 2;
      this.bottom = this.height / 2;
      this.left = -this.width / 2;
      this.right = this.width / 2;
      this.notifyListeners();
      this.requestRedraw();
    }
  }
}
