package com.sonyericsson.ms;

import java.util.Vector;

import unnamed.AppLifecycleListener;
import unnamed.BaseMidlet;
import unnamed.DataUsageReporter;
import unnamed.DisplayController;
import unnamed.FileCache;
import unnamed.IdleItemPageController;
import unnamed.ImageCacheView;
import unnamed.JadSettings;
import unnamed.Logger;
import unnamed.MainGameCanvas;
import unnamed.NetworkStats;
import unnamed.PageController;
import unnamed.PlatformActionHandler;
import unnamed.ProfileScreen;
import unnamed.Resources;
import unnamed.ResourceRegistry;
import unnamed.SessionHandler;
import unnamed.SessionStateListener;
import unnamed.SettingsStore;
import unnamed.StretchTemplateLoader;

/**
 * MIDlet entry point. The instance is registered as the singleton only in initialize(), not in the
 * constructor.
 */
public class MsMIDlet extends BaseMidlet
    implements AppLifecycleListener
{

    private boolean cleanedUp;
    public PageController pageController;
    public DisplayController displayController;
    private static MsMIDlet instance;

    public MsMIDlet()
    {
        cleanedUp = false;
        pageController = null;
    }

    protected void startApp()
    {
        Logger.init("file:///c:/other/myspace.log");
        super.startApp();
        String s;
        // A stored token is handed to the page controller on every start, including the resume
        // that handleStateChange(1) triggers.
        if((s = SettingsStore.openStore().getToken()) != null)
            PageController.getInstance().handleUrl(s);
    }

    /**
     * Throws until initialize() has run, so callers never receive null.
     */
    public static MsMIDlet getInstance()
    {
        if(instance == null)
            throw new RuntimeException("MsMIDlet instance not created.");
        else
            return instance;
    }

    public final void initialize()
    {
        // Only the first call does any work; later calls return without effect.
        if(instance == null)
        {
            instance = this;
            super.game.start();
            cleanedUp = false;
            NetworkStats.initLogger("MS_DATA_COUNTERS");
            FileCache.getInstance().setMaxAge(JadSettings.getAge().getDiskcacheLifetime());
            SettingsStore.setMode(JadSettings.getAge().getUsername());
            Resources.loadLocale(SettingsStore.openStore().getToken(), false);
            ResourceRegistry.registry = new StretchTemplateLoader();
            ResourceRegistry.registry.loadFromResource("/StretchTemplates.txt");
            SettingsStore.openStore().setTimeout(0);
            super.game.getRenderer().configure(300, 120, 60);
            displayController = new DisplayController(super.display);
            MainGameCanvas game = super.game;
            // PageController is a singleton created here; if one already exists, start-up fails
            // instead of replacing it.
            if(PageController.instance != null)
                throw new RuntimeException("PageController.createInstance(): instance already created.");
            pageController = PageController.instance = new PageController(game);
            pageController.context.activate();
            new ProfileScreen(pageController.context).init();
            SessionHandler.getInstance().addStateListener((SessionStateListener)pageController);
            // The listener list is created lazily, then this MIDlet is added so it receives
            // lifecycle callbacks.
            if(super.game.listeners == null)
                super.game.listeners = new Vector();
            super.game.listeners.addElement(this);
            IdleItemPageController.getInstance().showItemPage();
            // This stays last because minimize() uses displayController, which is assigned above.
            if(!PlatformActionHandler.getInstance().isSupported())
            {
                super.suspended = true;
                minimize();
            }
        }
    }

    public void pauseApp()
    {
        super.pauseApp();
    }

    public final void startMinimized()
    {
        super.startMinimized();
    }

    public final void cleanup()
    {
        cleanedUp = true;
        DataUsageReporter.stop();
        FileCache.getInstance().stop();
    }

    /**
     * displayController is null until initialize() has run.
     */
    public final void minimize()
    {
        displayController.mainScreen.overlay.hide();
    }

    public final void handleStateChange(int i)
    {
        // After cleanup() all state changes are ignored. 1 resumes through startApp(); 0 suspends
        // the game before pausing. Other values do nothing.
        if(!cleanedUp) {
        	
	        switch(i)
	        {
	        case 1: // '\001'
	            PageController.getInstance();
	            startApp();
	            break;
	
	        case 0: // '\0'
	            super.game.suspend();
	            pauseApp();
	            break;
	        }
        }
    }

    /**
     * pageController is used without a null check, so initialize() must have run first. Only the
     * overlay step checks for displayController.
     */
    public final void notifyLifecycle(boolean flag)
    {
        if(displayController != null)
            IdleItemPageController.getInstance().hideOverlay(flag);
        PageController controller;
        // 1 when the flag is set, 2 otherwise
        (controller = pageController).connectionState = flag ? 1 : 2;
        controller.updateState();
        SettingsStore.openStore().setTimeout(controller.connectionState);
        // Under the lock, each pending view is told exactly once whether the state is 1, then the
        // list is emptied.
        synchronized(controller.pendingViews)
        {
            int size = controller.pendingViews.size();
            for(int i = 0; i < size; i++)
                ((ImageCacheView)controller.pendingViews.elementAt(i)).onStateResolved(controller.connectionState == 1);

            controller.pendingViews.removeAllElements();
            // In state 2 (flag false) the MIDlet is also deactivated.
            if(controller.connectionState != 1)
                ((BaseMidlet)getInstance()).deactivate();
        }
    }
}
