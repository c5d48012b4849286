/*
 * Runs the application: initialize() does its setup once, guarded by the static instance, and
 * later calls do nothing. That setup covers cache lifetime, update interval, locale, stretch
 * templates, the display and page controllers, and registering this object as a render listener.
 * Session state changes reach onStateChanged, where 1 restarts through startApp() and 0 stops the
 * backlight and pauses, but only until cleanup() has run. answerRoaming() stores the user's
 * roaming choice and enables or disables every waiting ImageCacheView with it. When roaming is
 * denied, it also detaches the game item through minimize().
 */
package com.sonyericsson.ms;

import java.util.Vector;

import unnamed.RenderListener;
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
import unnamed.Localization;
import unnamed.ResourceRegistry;
import unnamed.SessionHandler;
import unnamed.SettingsStore;
import unnamed.StretchTemplateLoader;

public class MsMIDlet extends BaseMidlet
    implements RenderListener
{

    /**
     * Set only by cleanup() and cleared by initialize(); while true, onStateChanged ignores every
     * state.
     */
    private boolean cleanedUp;
    public PageController pageController;
    public DisplayController displayController;
    /**
     * Assigned only by the first initialize() call; getInstance() depends on it.
     */
    private static MsMIDlet instance;

    public MsMIDlet()
    {
        cleanedUp = false;
        pageController = null;
    }

    public void startApp()
    {
        Logger.init("file:///c:/other/myspace.log");
        super.startApp();
        String locale;
        // The stored locale is applied by the page controller on every start, including the resume
        // that handleStateChange(1) triggers.
        if((locale = SettingsStore.openStore().getLocale()) != null)
            PageController.getInstance().applyLocale(locale);
    }

    public static MsMIDlet getInstance()
    {
        // Throws instead of returning null, so a call before initialize() fails at once rather
        // than later.
        if(instance == null)
            throw new RuntimeException("MsMIDlet instance not created.");
        else
            return instance;
    }

    public final void initialize()
    {
        // One-time guard: once instance is set, further initialize() calls return without redoing
        // any setup.
        if(instance == null)
        {
            instance = this;
            super.game.backlight.start();
            cleanedUp = false;
            NetworkStats.initCounters("MS_DATA_COUNTERS");
            FileCache.getInstance().setMaxAge(JadSettings.getInstance().getDiskcacheLifetime());
            SettingsStore.setDefaultUpdateInterval(JadSettings.getInstance().getDefaultUpdateInterval());
            Localization.loadLocale(SettingsStore.openStore().getLocale(), false);
            // Templates must be registered before any widget looks one up through
            // ResourceRegistry.getResource, as the ButtonWidget and TextInputField constructors
            // do.
            ResourceRegistry.registry = new StretchTemplateLoader();
            ResourceRegistry.registry.loadFromResource("/StretchTemplates.txt");
            // Resets the stored roaming answer to 0, which is neither of the values (1 or 2) that
            // answerRoaming() stores.
            SettingsStore.openStore().setRoamingAnswer(0);
            super.game.getState().setRepeatTiming(300, 120, 60);
            displayController = new DisplayController(super.display);
            MainGameCanvas game = super.game;
            // PageController is a single shared instance; a second creation throws instead of
            // replacing it, and the same object is kept both statically and in pageController.
            if(PageController.instance != null)
                throw new RuntimeException("PageController.createInstance(): instance already created.");
            pageController = PageController.instance = new PageController(game);
            new ProfileScreen(pageController.gameCanvas).show();
            SessionHandler.getInstance().addStateListener(pageController);
            // The render listener vector is created lazily, so listeners added earlier elsewhere
            // are kept.
            if(super.game.renderListeners == null)
                super.game.renderListeners = new Vector();
            super.game.renderListeners.addElement(this);
            IdleItemPageController.getInstance().showItemPage();
            // When processRequests() returns false, the MIDlet is marked suspended and its game
            // item detached.
            if(!PlatformActionHandler.getInstance().processRequests())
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

    public final void minimize()
    {
        // Relies on displayController, which exists only after initialize() has run.
        displayController.mainScreen.gameItem.detach();
    }

    public final void onStateChanged(int state)
    {
        if(!cleanedUp) {
        	
	        switch(state)
	        {
	        // A resume re-enters startApp(), which reapplies any stored locale; state values other
	        // than 0 and 1 are ignored.
	        case 1:
	            PageController.getInstance();
	            startApp();
	            break;
	
	        // The backlight is stopped before the base pause runs.
	        case 0:
	            super.game.backlight.stop();
	            pauseApp();
	            break;
	        }
        }
    }

    public final void answerRoaming(boolean allowed)
    {
        // The overlay is hidden only once the display controller exists; the answer is recorded
        // regardless.
        if(displayController != null)
            IdleItemPageController.getInstance().hideOverlay(allowed);
        // 1 when allowed, 2 otherwise
        pageController.roamingAnswer = allowed ? 1 : 2;
        pageController.goBack();
        SettingsStore.openStore().setRoamingAnswer(pageController.roamingAnswer);
        // Locks the listeners vector while each waiting view is told the outcome and the vector is
        // emptied, so every listener is notified exactly once per answer.
        synchronized(pageController.listeners)
        {
            int size = pageController.listeners.size();
            for(int i = 0; i < size; i++)
                ((ImageCacheView)pageController.listeners.elementAt(i)).setEnabled(pageController.roamingAnswer == 1);

            pageController.listeners.removeAllElements();
            // In state 2 (not allowed) the MIDlet is also deactivated.
            if(pageController.roamingAnswer != 1)
                getInstance().minimize();
        }
    }
}
