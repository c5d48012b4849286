package unnamed;

import java.util.Vector;

/**
 * Runs the game on its own thread: each pass drains input into the layers, dispatches pending
 * commands, updates the layers, then paints or sleeps.
 */
public final class GameLoop extends BaseScreen implements Runnable {
    // High-level variables
    boolean            resumeOnShow = false;
    private TransferMeter     frameClock = new TransferMeter();
    
    // Time-keeping variables
    private boolean           stopRequested, shown, restartPending, running;
    /**
     * timeBase is wall-clock minus lastTickTime, so tick time carries on from lastTickTime instead
     * of jumping to the current clock.
     */
    private long              timeBase, lastTickTime;
    
    // Evented variables
    public  GameItem    gameItem;
    private Vector            renderListeners;
    private CommandDispatcher dispatcher;
    private Thread            thread;

    public GameLoop(int s)
    {
        // Initialize super
        super();
        resumeOnShow = false;
        this.gameItem = new GameItem(this);
        this.thread     = null;
        this.dispatcher = new CommandDispatcher(this.gameItem);
        
        // Setting the size here also derives the centred bounds and requests a redraw.
        this.setScreenSize(210, 148);
        this.keyState.setGameActionMapper(this.gameItem);
        // A positive value enables the paint branch and is the fallback sleep in milliseconds;
        // zero or less means polling every 100 ms.
        this.frameSleep = 1;
        this.lastTickTime = System.currentTimeMillis();
    }

    public final CommandDispatcher getDispatcher()
    {
        return this.dispatcher;    
    }

    public final void run()
    {
        System.currentTimeMillis();
        long timeSinceLastRead = 0;
        long readTime          = 0;
        boolean redrawPending  = false;
        // Rebasing makes the first tick of a new thread continue from the last recorded tick time.
        this.resetTimeBase();

        this.frameClock.reset();

        while (true)
        {
            try
            {
                // stopLoop sets this flag, and it is checked only here, so a pass in progress
                // always finishes first.
                if (this.stopRequested) break;
                readTime = System.currentTimeMillis();
               
                // Background work
                synchronized (this)
                {
                    long tickTime = 0, time = 0;
                    time  = System.currentTimeMillis() - this.timeBase;
                    tickTime = time;
                    // If the clock ran backwards or jumped more than 20 s, the time base is
                    // rebased and this tick counts as zero elapsed. Example: lastTickTime 5000 and
                    // time 30000 gives tickTime 5000, so the frame clock advances by 0.
                    if (this.lastTickTime > time ||
                        this.lastTickTime + 20000L < time)
                    {
                        this.resetTimeBase();
                        tickTime = this.lastTickTime;
                    }

                    // Handle events
                    if (this.running)
                    {
                        // Advance the frame clock first
                        this.frameClock.addTime(tickTime - this.lastTickTime);
                        this.lastTickTime = tickTime;
    
                        KeyStateTracker keys;
                        Vector livingObjects;
                        ScreenLayer cur;
                        // Keeps polling while the key queue reports more state, so every queued key
                        // change reaches the layers before the update.
                        do
                        {
                            // Poll for input change
                            keys = this.keyQueue.poll();
                            this.frameClock.onKeyState(keys);

                            // Walks from the last layer to the first; a null layer list gives a
                            // count of 0, so nothing runs.
                            for (int i = ((livingObjects = this.snapshot.snapshotPrimary()) == null ? 0 : livingObjects.size()) - 1; i >= 0; i--)
                            {
                                cur = (ScreenLayer)livingObjects.elementAt(i);
                                if (cur.attached && cur.isVisibleInTree() && cur.activated)
                                {
                                    try
                                    {
                                        cur.handleKey(keys);
                                    }
                                    catch (Throwable e)
                                    {
                                        // Logging per layer means one failing layer does not stop
                                        // input reaching the others.
                                        Logger.logException(this, e, "Exception when handling input for layer " + cur);
                                    }
                                }
                            }
                        }
                        while (this.keyQueue.hasMore());

                        // Call fire event handlers
                        this.dispatcher.dispatchPending();

                        // Update the game
                        this.updateLayers();
                    }
                }

                // Paint loop
                if (this.frameSleep > 0)
                {
                    // Announce that we want to render a frame
                    if (redrawPending || this.consumeRedraw())
                    {
                        // The thread stays blocked here until something notifies gameItem after
                        // the repaint request.
                        synchronized (gameItem)
                        {
                            this.gameItem.repaintItem();
                        
                            // Wait at least 1 frame
                            this.gameItem.wait();
                        }
                    }
                    
                    try
                    {
                        // The result is carried to the next pass, so a redraw requested during
                        // sleep is painted without consuming it twice.
                        redrawPending = this.consumeRedraw();
                        if (this.dirty && !redrawPending)
                        {
                            // Sleep to allow some other processing time
                            timeSinceLastRead = System.currentTimeMillis() - readTime;
                            // Sleeps for whatever remains of repaintDelay since this pass started
                            // reading. Example: delay 50 and 12 ms already spent gives a 38 ms
                            // sleep.
                            if (this.repaintDelay > timeSinceLastRead)
                                Thread.sleep(this.repaintDelay - timeSinceLastRead);
                            else Thread.sleep(this.frameSleep);
                        }
                        else Thread.sleep(this.frameSleep);
                    }
                    catch (Exception e) {}
                }
                else
                {
                    try { Thread.sleep(100L); }
                    catch (Exception e) {}
                }
            }
            catch (Throwable ex)
            {
                // Any throwable is printed and the loop continues; only stopRequested ends it.
                ex.printStackTrace();
            }
        }
        
        // If show ran while this thread was still finishing, a fresh thread takes over;
        // otherwise the loop is marked as no longer running. Under the lock that show and
        // stopLoop take, so neither can slip in between the check and the change.
        synchronized (this)
        {
            this.stopRequested = false;
            if (this.restartPending)
            {
                this.restartPending = false;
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
    
    /**
     * Advances the updater to the current tick, then calls update on each attached, visible layer
     * in list order.
     */
    private void updateLayers()
    {
        // Update the display logic
        this.affectorManager.update(this.lastTickTime);

        // Iterate through all the top-level elements and update them
        Vector livingObjects;
        ScreenLayer cur;
        if ((livingObjects = this.snapshot.snapshotPrimary()) != null)
        {
            for (int i = 0; i < livingObjects.size(); i++)
            {
                cur = (ScreenLayer)livingObjects.elementAt(i);
                if (cur.attached && cur.isVisibleInTree())
                {
                    try
                    {
                        cur.update();
                    }
                    catch (Throwable e)
                    {
                        Logger.logException(this, e, "Exception when processing layer " + cur);
                    }
                }
            }
        }
    }
    
    public final long getElapsedTime()
    {
        return this.lastTickTime;
    }
    
    /**
     * Example: now 100000 and lastTickTime 5000 gives timeBase 95000, so the next time read starts
     * at 5000.
     */
    private void resetTimeBase()
    {
        this.timeBase = System.currentTimeMillis() - this.lastTickTime;
    }
    
    // Private startup methods

    private void notifyFrameListeners(int l)
    {
        int size = 0;
        if (this.renderListeners != null)
            size = this.renderListeners.size();
        for (int i = 0; i < size; i++)
        {
            ((RenderListener)this.renderListeners.elementAt(i)).onStateChanged(l);
        }
    }

    public final void addListener(RenderListener l)
    {
        if (this.renderListeners == null)
            this.renderListeners = new Vector();
        this.renderListeners.addElement(l);
    }

    // Event methods
    
    public final void resumeIfPending()
    {
        if (this.resumeOnShow)
        {
            this.show();
        }    
    }

    public final void onHide()
    {
        Logger.logInfo(this, "hideNotify()");
        this.stopLoop();
    }
    
    /**
     * Acts only on the hidden-to-shown transition. If the old thread has not exited yet,
     * restartPending makes that thread start the replacement, so two loops never run together.
     */
    public final synchronized void show()
    {
        if (!this.shown)
        {
            this.shown = true;
            Logger.logInfo(this, "show()");

            // Notify things
            this.notifyFrameListeners(1);
            this.requestRedraw();
            Logger.logInfo(this, "start()");
            this.frameClock.reset();
            if (this.running)
            {
                this.restartPending = true;
            }
            else
            {
                this.running = true;
                this.thread = new Thread(this);
                this.thread.start();
            }
        }
    }
    
    /**
     * Only sets the stop flag; the thread exits at the top of its next pass, and a show before
     * then becomes a restart, which a hide after that show cancels again.
     */
    private synchronized void stopLoop()
    {
        if (this.shown)
        {
            this.shown = false;
            Logger.logInfo(this, "hide()");
            
            // Notify things
            this.notifyFrameListeners(0);
            this.requestRedraw();
            
            Logger.logInfo(this, "stop()");
            this.stopRequested = true;
            this.restartPending = false;
        }
    }

    /**
     * Bounds are centred on the origin. Example: 210 x 148 gives left -105, right 105, top -74,
     * bottom 74.
     */
    public final synchronized void setScreenSize(int w, int h)
    {
        if (w != this.width || h != this.height)
        {
            Logger.logInfo(this, "Setting screen size: " + w + " * " + h);
            this.width  = w;
            this.height = h;
            this.originX    = this.width / 2;
            this.originY   = this.height / 2;
            this.top = -this.height / 2;
            this.bottom  = this.height / 2;
            this.left = -this.width / 2;
            this.right   = this.width / 2;
            this.notifyListeners();
            this.requestRedraw();
        }
    }
}
