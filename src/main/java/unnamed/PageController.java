/*
 * Coordinates page navigation and the sign-in, update and roaming flows for the app. Pages reach
 * the screen only through showPage, which dismisses or deactivates the outgoing page and can push
 * it onto a history stack; goBack pops that stack or minimizes the MIDlet once it is empty.
 * Callbacks from the session handler, dialogs, menus, update checker and MIDlet lifecycle all
 * arrive on this one object and steer each other through shared fields: lastEventType decides when
 * a queued upload may open, and update availability is held until the app resumes on a page that
 * allows the prompt. getInstance reads a static field that something must assign before it is
 * called.
 */
package unnamed;

import com.sonyericsson.ms.MsMIDlet;

import java.util.Stack;
import java.util.Vector;

public final class PageController implements BackHandler, Confirmable, Callback, SessionStateListener, Resettable, Notifiable, DialogListener, OptionListener, StateListener, CacheHost, TermsListener, ResultCallback, MessageListener {
    public MainGameCanvas gameCanvas;
    /**
     * Page on screen now; null after goBack runs with an empty history or after clearHistory.
     */
    private ScrollView currentPage;
    /**
     * Cached sign-in page that showStartPage reuses; cleared whenever that page is dismissed so
     * the next call builds a fresh one.
     */
    private SignInScreen signInPage;
    /**
     * Roaming query popup built by showPopup; non-null only while that popup exists, which keeps
     * showPopup from building a second one.
     */
    private MenuScreen popupPage;
    /**
     * Pages pushed by showPage when remember is true; goBack pops one at a time and clearHistory
     * drops them all.
     */
    private Stack pageHistory;
    private String userName;
    private String password;
    /**
     * Checker kept from the update result; onDialogResult uses it when the user accepts the update
     * prompt, then clears it.
     */
    private AppUpdateChecker updateChecker;
    /**
     * Set when an update is reported available and cleared as soon as onLifecycleChange shows the
     * prompt, so each report prompts once.
     */
    private boolean updatePromptPending;
    private boolean installingUpdate;
    /**
     * Last state passed to onStateChange; onResult compares it with 4 to choose between opening an
     * upload now and deferring it.
     */
    private int lastEventType;
    /**
     * register reads 1 as enable and 2 as disable; 0 means no answer yet and triggers the roaming
     * popup.
     */
    public int roamingAnswer;
    /**
     * Image cache views queued by register while the roaming answer is 0; contains is checked
     * under the lock, so each view is queued at most once.
     */
    public Vector listeners;
    /**
     * 1 while an upload request waits for state 4, with its URL and content type kept in the next
     * two fields; 0 otherwise.
     */
    private int pendingCommand;
    private String pendingFileUrl;
    private String pendingContentType;
    /**
     * Recomputed by showPage on every page change; false while the photo upload or profile page is
     * current.
     */
    private boolean updatePromptAllowed;
    /**
     * Turned off by onSignIn when it shows the terms page instead of logging in, and turned back
     * on by attemptLogin.
     */
    private boolean autoLoginEnabled;
    /**
     * True from a sign-in attempt until a session state, an error page or a pause over the popup
     * ends it; a pause while it is true resets the session.
     */
    private boolean loggingIn;
    public static volatile PageController instance;
    /**
     * Throws RuntimeException rather than returning null when the static field has not been
     * assigned.
     */
    public static PageController getInstance() {
        if (instance == null) {
            throw new RuntimeException("PageController.getInstance(): instance not created.");
        }
        return instance;
    }
    /**
     * Registers this object with the session handler, the platform action handler and the MIDlet
     * lifecycle, so session messages, content requests and pause or resume events all reach the
     * same instance and share its fields.
     */
    public PageController(MainGameCanvas gameCanvas) {
        this.signInPage = null;
        this.popupPage = null;
        this.pageHistory = new Stack();
        this.updateChecker = null;
        this.updatePromptPending = false;
        this.installingUpdate = false;
        this.roamingAnswer = 0;
        this.listeners = new Vector();
        this.pendingCommand = 0;
        this.autoLoginEnabled = true;
        this.loggingIn = false;
        this.gameCanvas = gameCanvas;
        this.lastEventType = 0;
        // The session handler has to exist before getInstance is called on the next line to add
        // this object as a message listener.
        SessionHandler.createInstance(this, new OAuthSigner(), SettingsStore.openStore());
        SessionHandler.getInstance().addMessageListener(this);
        // The image cache is created only if absent, so a later controller keeps the cache made
        // for an earlier one.
        if (ImageCache.instance == null) {
            ImageCache.instance = new ImageCache(this);
        }
        ContentRequestHandler handler = PlatformActionHandler.getInstance();
        // Removing this object before adding it means the listener list holds it at most once,
        // even if registration is repeated.
        handler.listeners.removeElement(this);
        handler.listeners.addElement(this);
        MsMIDlet.getInstance().addLifecycleListener(this);
    }
    /**
     * With the property set, the start screen becomes the base page and the menu is pushed over
     * it; otherwise the sign-in page is shown without being remembered.
     */
    public final void showStartPage() {
        if (LocaleInfo.noRatProperty) {
            if (this.currentPage == null) {
                // Only an empty screen gets the start screen; since currentPage is null here,
                // showPage pushes nothing and the next remembered show puts the start screen in
                // history.
                this.showPage(new StartScreen(this.gameCanvas), 0, false);
            }
            MenuScreen menu = new MenuScreen(0, 3, this, 5, 4, this.gameCanvas);
            menu.show();
            this.showPage(menu, 0, true);
            return;
        }
        // Only one SignInScreen is built; goBack and clearHistory clear the reference so that a
        // new one is made.
        if (this.signInPage == null) {
            this.signInPage = new SignInScreen(this, this, this.gameCanvas);
            this.signInPage.show();
        }
        this.showPage(this.signInPage, 0, false);
    }
    /**
     * Does nothing for null or for the page already current. The outgoing page is only deactivated
     * when the incoming one is enabled; otherwise it plays its leaving animation, with
     * hasPendingAction set only when it is not remembered. For example, showOptions passes
     * remember true, so the current page is pushed and a later goBack shows it again with remember
     * false, shrinking the history by one.
     */
    public final void showPage(ScrollView page, int style, boolean remember) {
        if (page != this.currentPage && page != null) {
            ScrollView previous = this.currentPage;
            if (this.currentPage != null) {
                if (page.enabled) {
                    this.currentPage.setActive(false);
                } else if (remember) {
                    this.currentPage.animationType = 0;
                    this.currentPage.hasPendingAction = false;
                    this.currentPage.startMoveAnimation();
                } else {
                    this.currentPage.animationType = 0;
                    this.currentPage.hasPendingAction = true;
                    this.currentPage.startMoveAnimation();
                }
                if (remember) {
                    ScrollView pushed = this.currentPage;
                    if (pushed != null) {
                        this.pageHistory.push(pushed);
                    }
                }
            }
            // A page that is already active is reactivated; any other page starts its entry
            // animation.
            if (page.active) {
                page.setActive(true);
            } else {
                page.startAnimation();
            }
            this.currentPage = page;
            // The update prompt is never offered over the photo upload or profile pages.
            if (!(this.currentPage instanceof PhotoUploadScreen) && !(this.currentPage instanceof ProfileScreen)) {
                this.updatePromptAllowed = true;
            } else {
                this.updatePromptAllowed = false;
            }
            // Leaving the popup closes it; with no roaming answer yet (0), showPopup then builds a new one and pushes
            // the page just shown.
            if (previous == this.popupPage && this.popupPage != null) {
                this.popupPage.startMoveAnimation();
                this.popupPage = null;
                if (this.roamingAnswer == 0) {
                    this.showPopup();
                }
            }
        }
    }
    /**
     * Shows the top stored page without remembering the current one. With nothing stored it
     * minimizes the MIDlet, dismisses the current page and leaves currentPage null, also dropping
     * the sign-in page reference so showStartPage will rebuild it.
     */
    public final void goBack() {
        if (!this.pageHistory.isEmpty()) {
            this.showPage((ScrollView)this.pageHistory.pop(), 0, false);
            return;
        }
        MsMIDlet.getInstance().minimize();
        if (this.currentPage != null) {
            this.currentPage.animationType = 0;
            this.currentPage.hasPendingAction = true;
            this.currentPage.startMoveAnimation();
            if (this.currentPage == this.signInPage) {
                this.signInPage = null;
            }
            this.currentPage = null;
        }
    }
    private void clearHistory(ScrollView page) {
        // Drops every stored page from top to bottom, and clears the sign-in, popup or current
        // reference when it points to a dropped page.
        synchronized (this.pageHistory) {
            int index;
            for (index = this.pageHistory.size() - 1; index >= 0; index--) {
                ScrollView stored;
                if ((stored = (ScrollView)this.pageHistory.elementAt(index)) != null) {
                    stored.animationType = 0;
                    stored.hasPendingAction = true;
                    stored.startMoveAnimation();
                    if (stored == this.signInPage) {
                        this.signInPage = null;
                    } else if (stored == this.popupPage) {
                        this.popupPage = null;
                    } else if (stored == this.currentPage) {
                        this.currentPage = null;
                    }
                }
            }
            this.pageHistory.removeAllElements();
            // The current page is normally not in the stack, so it is dismissed here; if the loop
            // already cleared the reference, this step is skipped.
            if (this.currentPage != null) {
                this.currentPage.animationType = 0;
                this.currentPage.hasPendingAction = true;
                this.currentPage.startMoveAnimation();
                this.currentPage = null;
            }
        }
    }
    /**
     * Ignored entirely while an update is installing; apart from code 1, only code 5 has an
     * effect, and every handled path ends by cycling the MIDlet through minimize and maximize.
     */
    public final void onResult(int code, String[] args) {
        if (this.installingUpdate) {
            return;
        }
        // Code 1 needs exactly three args; args[1] and args[2] are the file URL and its content type.
        if (code == 1 && args.length == 3) {
            this.pendingCommand = 1;
            this.pendingFileUrl = args[1];
            this.pendingContentType = args[2];
            // Until state 4 has been seen, the request stays pending and onStateChange opens the
            // upload page later; otherwise it opens now and nothing is left pending.
            if (this.lastEventType != 4) {
                // Deferred path: pendingCommand stays 1, and onStateChange opens the upload page
                // with remember false once state 4 arrives.
                this.showStartPage();
                MsMIDlet.getInstance().minimize();
                MsMIDlet.getInstance().maximize();
                return;
            }
            this.pendingCommand = 0;
            // Opened with remember true, so the page beneath is pushed and goBack returns to it.
            this.openUploadPage(this.pendingFileUrl, this.pendingContentType, true);
            MsMIDlet.getInstance().minimize();
            MsMIDlet.getInstance().maximize();
            return;
        }
        // Code 5 only brings up the start page; once state 4 has been seen it does nothing.
        if (code == 5 && this.lastEventType != 4) {
            this.showStartPage();
            MsMIDlet.getInstance().minimize();
            MsMIDlet.getInstance().maximize();
        }
    }
    /**
     * Keeps the credentials in fields so attemptLogin can use them later, possibly after the terms
     * page; only the login name and the password length are written to the store, and a null pass
     * throws at pass.length(). Direct false with terms needed shows the terms page and waits for
     * onTermsAccepted; with no terms needed and auto-login on, login starts at once.
     */
    public final void onSignIn(String user, String pass, boolean direct, boolean termsNeeded) {
        this.userName = user;
        this.password = pass;
        this.loggingIn = true;
        if (termsNeeded) {
            SettingsStore.openStore().requireTerms();
        }
        // Auto sign-in stays disallowed during the attempt; onStateChange states 4 and 8 allow it
        // again.
        SettingsStore.openStore().setAutoSignInAllowed(false);
        SettingsStore.openStore().setLoginName(user);
        SettingsStore.openStore().setPasswordLength(pass.length());
        // When not direct, terms to accept or disabled auto-login show the terms page instead of
        // logging in; auto-login stays off until attemptLogin runs.
        if (!direct && (termsNeeded || !this.autoLoginEnabled)) {
            this.autoLoginEnabled = false;
            MainMenuScreen menu = new MainMenuScreen(this, this, this.gameCanvas);
            menu.show();
            this.showPage(menu, 0, true);
            return;
        }
        this.attemptLogin();
    }
    /**
     * Pushes a loading page before creating the local account; a SessionException gives
     * showError(1), which maps to the generic message 9 because 1 is neither 2004 nor 200.
     */
    public final void onSessionSignIn() {
        this.loggingIn = true;
        SettingsStore.openStore().setAutoSignInAllowed(false);
        LoadingScreen loading = new LoadingScreen(this, Localization.getString(10), this.gameCanvas);
        loading.show();
        this.showPage(loading, 0, true);
        try {
            SessionHandler.getInstance().createLocalAccount();
            return;
        } catch (SessionException e) {
            this.showError(1);
        }
    }
    /**
     * goBack first removes the terms page that onSignIn pushed, so the loading page shown by
     * attemptLogin sits on the page below it.
     */
    public final void onTermsAccepted() {
        this.goBack();
        SettingsStore.openStore().acceptTerms();
        this.attemptLogin();
    }
    /**
     * A SessionException from login gives showError(2003), which maps to message 9;
     * autoLoginEnabled is set true whether or not login threw.
     */
    private void attemptLogin() {
        LoadingScreen loading = new LoadingScreen(this, Localization.getString(10), this.gameCanvas);
        loading.show();
        this.showPage(loading, 0, true);
        try {
            SessionHandler.getInstance().login(this.userName, this.password);
        } catch (SessionException e) {
            this.showError(2003);
        }
        this.autoLoginEnabled = true;
    }
    public final void showOptions() {
        // Each of these four item ids has a case in onMenuSelected.
        int[] menuItems = new int[]{38, 41, 32, 37};
        MoodPopup popup = new MoodPopup(menuItems, this, this, this.gameCanvas);
        popup.show();
        this.showPage(popup, 0, true);
    }
    public final void onBack() {
        this.goBack();
    }
    public final void register(ImageCacheView view) {
        // Under roaming restriction, answer 1 enables the view, answer 2 disables it, and answer 0
        // queues it once and asks the roaming query.
        if (NetworkStatus.isRoamingRestricted(JadSettings.getInstance().isDisplayRoamingWarnings(), JadSettings.getInstance().isAllowNationalRoaming())) {
            if (this.roamingAnswer == 1) {
                view.setEnabled(true);
                return;
            }
            if (this.roamingAnswer == 2) {
                view.setEnabled(false);
                return;
            }
            synchronized (this.listeners) {
                if (!this.listeners.contains(view)) {
                    this.listeners.addElement(view);
                }
            }
            // The overlay is asked for only when the MIDlet has a display controller.
            if (MsMIDlet.getInstance().displayController != null) {
                IdleItemPageController.getInstance().showOverlay();
            }
            // showPopup returns early while a popup exists, so repeated registrations share one
            // roaming query.
            this.showPopup();
            return;
        }
        // Without the restriction the answer is reset to 0 and the view is always enabled.
        this.roamingAnswer = 0;
        view.setEnabled(true);
    }
    public final void onStateChange(int state, int detail) {
        // Recorded before the switch, so onResult sees even the states this method otherwise
        // ignores.
        this.lastEventType = state;
        switch (state) {
            case 0:
                // Replaces the current page with a result menu, ends the login attempt and
                // refreshes the item page; detail 7 skips all of this.
                if (detail != 7) {
                    this.goBack();
                    MenuScreen menu = new MenuScreen(0, 1, this, 8, 7, this.gameCanvas);
                    menu.show();
                    this.showPage(menu, 0, true);
                    this.loggingIn = false;
                    IdleItemPageController.getInstance().refreshItemPage();
                    return;
                }
                break;
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
            default:
                return;
            case 4: {
                // A pending upload takes precedence: the page opens without being remembered, and
                // the rest of this case (file cache, update check, usage reporting, logout) is
                // skipped for this event.
                if (this.pendingCommand == 1) {
                    this.pendingCommand = 0;
                    this.openUploadPage(this.pendingFileUrl, this.pendingContentType, false);
                    return;
                }
                FileCache.getInstance().start();
                String updateUrl;
                // The update check runs on its own thread only when a non-empty URL is configured;
                // its answer returns through onResult(AppUpdateChecker, boolean).
                if ((updateUrl = JadSettings.getInstance().getUpdateCheckUrl()) != null && updateUrl.length() > 0) {
                    AppUpdateChecker checker = new AppUpdateChecker(updateUrl, "main");
                    checker.listener = this;
                    new Thread(checker).start();
                }
                String reportUrl = JadSettings.getInstance().getBytesLoadedReportUrl();
                // The configured interval is multiplied by 3600, so a setting of 2 becomes 7200;
                // reporting starts only when both the URL and the result are usable.
                int reportInterval = JadSettings.getInstance().getBytesLoadedReportInterval() * 3600;
                if (reportUrl != null && reportUrl.length() > 0 && reportInterval > 0) {
                    DataUsageReporter.start(reportUrl, "myspace", reportInterval);
                }
                SettingsStore.openStore().setAutoSignInAllowed(true);
                this.loggingIn = false;
                // logout clears every page and shows the item list page.
                this.logout();
                return;
            }
            case 7:
                // The session's result code picks the message through showError: 2004 gives 7, 200
                // gives 6 and anything else 9.
                this.showError(SessionHandler.getInstance().getResultCode());
                IdleItemPageController.getInstance().refreshItemPage();
                return;
            case 8:
                SettingsStore.openStore().setAutoSignInAllowed(true);
                return;
        }
    }
    /**
     * Closes the options popup by going back when history is not empty, then acts on the item;
     * unknown ids only close it.
     */
    public final void onMenuSelected(int item) {
        if (!this.pageHistory.isEmpty()) {
            this.goBack();
        }
        switch (item) {
            case 32:
                // Choice page numbered 1 with values 1 and 2, preselected from the store;
                // onSettingChanged(1, value) saves the pick.
                LoginScreen staySignedInChoice = new LoginScreen(1, Localization.getString(33), this, this, this.gameCanvas);
                staySignedInChoice.addOption(Localization.getString(34), 1);
                staySignedInChoice.addOption(Localization.getString(35), 2);
                staySignedInChoice.setSelectedValue(SettingsStore.openStore().getStaySignedIn());
                staySignedInChoice.show();
                this.showPage(staySignedInChoice, 0, true);
                return;
            case 37:
                // A stay-signed-in value of 1 keeps the saved account and only logs out; any other
                // value blanks the saved session (all but the user id). Errors are ignored.
                boolean keepAccount = SettingsStore.openStore().getStaySignedIn() == 1;
                if (keepAccount) {
                    SessionHandler.getInstance().logout();
                } else {
                    try {
                        SettingsStore.openStore().setTokenExpiry(0);
                        SettingsStore.openStore().setSessionToken("");
                        SettingsStore.openStore().setTokenSecret("");
                        SettingsStore.openStore().setSubscriberNumber("");
                        SettingsStore.openStore().setDisplayName("");
                        SettingsStore.openStore().requireTerms();
                    } catch (Exception e) {
                    }
                }
                // Whichever branch ran, the session is reset and every page dropped before the
                // MIDlet minimizes and quits.
                SessionHandler.getInstance().reset();
                this.clearHistory(null);
                MsMIDlet.getInstance().minimize();
                MsMIDlet.getInstance().quit();
                return;
            case 38:
                String inboxUrl = "http://m.myspace.com/premium/messaging/messagelist.wap?bfd=offdeck&folderid=0&c=" + LocaleInfo.getLocale();
                try {
                    // The app quits only when openUrl returns true; any Throwable is swallowed and
                    // the app keeps running.
                    if (MsMIDlet.getInstance().openUrl(inboxUrl)) {
                        MsMIDlet.getInstance().quit();
                    }
                } catch (Throwable e) {
                }
                return;
            case 39:
                // Checks expiry only when the timer has been created; otherwise the item does
                // nothing.
                if (ExpiryTimer.instance != null) {
                    ExpiryTimer.getInstance().checkExpired();
                    return;
                }
                return;
            case 41:
                // Choice page numbered 0 with values 0 to 3, preselected from the stored update
                // interval; onSettingChanged(0, value) saves the pick.
                LoginScreen intervalChoice = new LoginScreen(0, Localization.getString(46), this, this, this.gameCanvas);
                intervalChoice.addOption(Localization.getString(42), 0);
                intervalChoice.addOption(Localization.getString(43), 1);
                intervalChoice.addOption(Localization.getString(44), 2);
                intervalChoice.addOption(Localization.getString(45), 3);
                intervalChoice.setSelectedValue(SettingsStore.openStore().getUpdateInterval());
                intervalChoice.show();
                this.showPage(intervalChoice, 0, true);
                return;
            default:
                return;
        }
    }
    /**
     * goBack closes the choice page first; setting 0 stores the update interval and 1 the
     * stay-signed-in choice, the same numbers passed as the first argument when onMenuSelected
     * builds those two pages. Other settings are ignored.
     */
    public final void onSettingChanged(int setting, int value) {
        this.goBack();
        switch (setting) {
            case 0:
                SettingsStore.openStore().setUpdateInterval(value);
                return;
            case 1:
                SettingsStore.openStore().setStaySignedIn(value);
                return;
            default:
                return;
        }
    }
    /**
     * Clears every page, switches to the item list page and minimizes before refreshing items; a
     * SessionException from the refresh is ignored.
     */
    public final void logout() {
        this.clearHistory(null);
        IdleItemPageController.getInstance().showListPage();
        MsMIDlet.getInstance().minimize();
        try {
            SessionHandler.getInstance().refreshItems();
        } catch (SessionException e) {
        }
    }
    /**
     * goBack first removes the page under way, such as the loading page, before the error menu is
     * pushed. For example, 2004 shows message 7, 200 shows 6, and 2003 or 1 shows 9.
     */
    private void showError(int code) {
        this.goBack();
        int messageId;
        if (code == 2004) {
            messageId = 7;
        } else if (code == 200) {
            messageId = 6;
        } else {
            messageId = 9;
        }
        MenuScreen errorMenu = new MenuScreen(0, 1, this, 8, messageId, this.gameCanvas);
        errorMenu.show();
        this.showPage(errorMenu, 0, true);
        this.loggingIn = false;
    }
    public final void onResult(AppUpdateChecker checker, boolean available) {
        // The checker is kept only when an update is available; onLifecycleChange shows the prompt later.
        if (available) {
            this.updatePromptPending = true;
            this.updateChecker = checker;
        }
    }
    /**
     * Dialog numbers match the second argument given to the MenuScreen pages built in this class,
     * for example 2 for the roaming popup and 4 for the update prompt; choice 1 accepts in cases
     * 2, 4 and 6. Case 0 cancels session requests without changing the page.
     */
    public final void onDialogResult(int choice, int dialog, int option) {
        switch (dialog) {
            case 0:
                SessionHandler.getInstance().cancelRequests();
                return;
            case 1:
                this.goBack();
                return;
            case 2:
                // Passes the roaming answer on to the MIDlet as true only for choice 1.
                MsMIDlet.getInstance().answerRoaming(choice == 1);
                return;
            case 3:
                this.goBack();
                MsMIDlet.getInstance().quit();
                return;
            case 4:
                this.goBack();
                if (choice == 1) {
                    NoOpLayer updatingPage = new NoOpLayer(this.gameCanvas);
                    updatingPage.show();
                    this.showPage(updatingPage, 0, true);
                    // While installingUpdate is set, onResult ignores results; it is cleared again if
                    // installUpdates returns false or throws.
                    this.installingUpdate = true;
                    try {
                        // Uses the checker kept by the update result; a false return means nothing
                        // is installing, so results are accepted again.
                        if (!this.updateChecker.installUpdates()) {
                            this.installingUpdate = false;
                        }
                    } catch (Throwable e) {
                        this.installingUpdate = false;
                        this.goBack();
                        // An exception during install replaces the updating page with an error
                        // menu.
                        MenuScreen errorMenu = new MenuScreen(0, 5, this, 120, 119, this.gameCanvas);
                        errorMenu.show();
                        this.showPage(errorMenu, 0, true);
                    }
                    // Cleared after any install attempt, so a later prompt needs a new update
                    // result.
                    this.updateChecker = null;
                    return;
                }
                return;
            case 5:
                this.goBack();
                return;
            case 6:
                this.goBack();
                if (choice == 1) {
                    // After closing the dialog, options 53 and 54 pick a file from two fixed
                    // folder paths and 55 picks an image; results return to this object.
                    switch (option) {
                        case 53:
                            MediaPicker.getInstance().pickFile("file:///c:/DCIM/100MSDCF/", this);
                            return;
                        case 54:
                            MediaPicker.getInstance().pickFile("file:///c:/other", this);
                            return;
                        case 55:
                            MediaPicker.getInstance().pickImage(this);
                            return;
                        default:
                            return;
                    }
                }
                return;
            default:
                return;
        }
    }
    /**
     * At most one popup exists at a time; it is shown with remember true, so the page under it
     * stays in history.
     */
    private void showPopup() {
        if (this.popupPage != null) {
            return;
        }
        this.popupPage = new MenuScreen(1, 2, this, 68, 67, this.gameCanvas);
        this.popupPage.show();
        this.showPage(this.popupPage, 0, true);
    }
    /**
     * remember decides whether the page under the upload page is pushed: true from onResult, false
     * from onStateChange.
     */
    private void openUploadPage(String fileUrl, String contentType, boolean remember) {
        PhotoUploadScreen uploadPage = new PhotoUploadScreen(fileUrl, contentType, this.gameCanvas);
        uploadPage.show();
        this.showPage(uploadPage, 0, remember);
    }
    /**
     * On resume, shows the update prompt if one is pending, allowed and a page is on screen. On
     * pause with the roaming popup current, dismisses it, goes back and resets any sign-in in
     * progress. Returns false on every path.
     */
    public final boolean onLifecycleChange(boolean paused) {
        if (!paused) {
            // The update prompt is shown at most once per available update, and only while a page
            // allowing it is shown.
            if (this.updatePromptPending && this.updatePromptAllowed && this.currentPage != null) {
                this.updatePromptPending = false;
                MenuScreen updatePrompt = new MenuScreen(1, 4, this, 118, 117, this.gameCanvas);
                updatePrompt.show();
                this.showPage(updatePrompt, 0, true);
            }
        } else if (this.currentPage != null && this.currentPage == this.popupPage) {
            this.popupPage.startMoveAnimation();
            // Nulling the reference before goBack stops showPage's popup-leaving branch from
            // matching the old popup and opening a new one straight away.
            this.popupPage = null;
            this.goBack();
            if (this.loggingIn) {
                SessionHandler.getInstance().reset();
                this.loggingIn = false;
            }
        }
        return false;
    }
    public final boolean applyLocale(String locale) {
        // Returns false and changes nothing when the locale is not set; otherwise the sign-in and
        // popup pages are rebuilt if present.
        if (!Localization.setLocale(locale, false)) {
            return false;
        }
        // Full screen is left before the remaining pages are rebuilt for the new locale.
        this.gameCanvas.exitFullScreen();
        if (this.signInPage != null) {
            this.signInPage.onLayoutComplete();
        }
        if (this.popupPage != null) {
            this.popupPage.refresh();
        }
        return true;
    }
}
