/*
 * Scene pairing a profile status view with a scrolling feed built from the session's FeedItems.
 * reloadFeed appends one entry per item, picking the entry type by kind. handleKey, expand and
 * collapse switch between the large profile layout and the medium one with a focused feed.
 * onStateChanged turns on polling while small and turns it off when full. onExpired marks a reload
 * as pending, and onDialogResult clears it. The constructor registers with several listeners and
 * registries, and dispose removes each registration.
 */
package unnamed;

import com.sonyericsson.ms.MsMIDlet;

import javax.microedition.io.ConnectionNotFoundException;

/**
 * Profile status view above a scrolling feed built from the session's FeedItems; expanded
 * switches the profile to its large layout and moves the feed down by 80.
 */
public final class MoodScreen extends BaseScene implements ScreenListener, Refreshable, TickListener, DialogListener, MoodRequestListener, AccountListener, MenuListener {
  private ProfileStatusView profileView;
  ScrollLayout feedView;

  /**
   * Set on the first frame key 4 is down and cleared once it is released.
   */
  private boolean touchHeld;
  private boolean expanded;

  /**
   * When true, the next reloadFeed throws away the existing feed and builds a new one.
   */
  private boolean pendingLoad = false;
  /**
   * Set by command 3 and consumed by the next update, which shows the remaining-time notice.
   */
  private boolean pendingNotify = false;
  /**
   * Long.MIN_VALUE means the hold timer has not started.
   */
  private long pressStart = Long.MIN_VALUE;
  /**
   * Exists only while the scene is in state 0.
   */
  private IntervalTask pollTask;

  private boolean visible = false;
  /**
   * Recomputed in onSizeChanged and applied to every feed entry, including ones added later.
   */
  private int alpha = 255;
  private String moodUrl = "http://m.myspace.com/mood.wap?bfd=offdeck&c=" + LocaleInfo.getLocale();
  /**
   * Holds the force flag from the last onExpired; refresh2 shows the dialog only when it is set.
   */
  private boolean deferred;

  public MoodScreen(BaseScreen ctx, GameItem entity) {
    super(ctx, entity);

    profileView = createContent();
    // Moves the view up by originY minus half its content height, in 8-bit fixed point.
    profileView.setPositionWithPadX(0, -(owner.originY - profileView.getContentHeight() / 2) << 8, 1);
    profileView.setPinned(true);

    addChild(profileView);

    ctx.addListener(this);
    // Guarded so the scene is registered at most once; dispose removes it.
    synchronized (registeredScenes) {
      if (registeredScenes.indexOf(this) < 0) {
        registeredScenes.addElement(this);
      }
    }
    Localization.addListener(this);
    SessionHandler.getInstance().addAccountListener(this);
    SessionHandler.getInstance().addTickListener(this);

    ExpiryTimer expiryTimer = ExpiryTimer.getInstance();
    // Checked first, so the shared timer holds this scene at most once.
    if (!expiryTimer.listeners.contains(this)) {
      expiryTimer.listeners.addElement(this);
    }

    // A full-height screen (200) starts in state 1; any other height starts in state 0.
    onStateChanged(ctx.height == 200 ? 1 : 0);
    onSizeChanged();

    reloadFeed();
  }

  public final void onRefresh() {
    reloadFeed();
  }

  public final void applyContent(UserProfile p) {
    profileView.setUser(p);
  }

  public final void visit(CommandDispatcher dispatcher) {
    // The left command depends on state: expanded opens the mood page, a non-empty feed offers
    // open on the current entry, otherwise a blank command 8 that onSelect ignores.
    if(expanded) {
      dispatcher.addCommand(0, Localization.getString(72), 8, 0, this);
    } else if (!expanded && feedView != null && feedView.getItemCount() > 0) {
      dispatcher.addCommand(7, Localization.getString(84), 8, 0, this);
    } else {
      dispatcher.addCommand(8, " ", 8, 0, this);
    }

    // These commands are added in every state, after the state-dependent left command.
    dispatcher.addCommand(1, Localization.getString(69), 2, 1, this);
    dispatcher.addCommand(2, Localization.getString(38), 1, 2, this);
    dispatcher.addCommand(3, Localization.getString(39), 1, 3, this);
    dispatcher.addCommand(4, Localization.getString(41), 1, 4, this);
    dispatcher.addCommand(5, Localization.getString(32), 1, 5, this);
    dispatcher.addCommand(6, Localization.getString(37), 1, 6, this);
    
    // The feed is shown only when not expanded; accept hides it again.
    if (!expanded && feedView != null) feedView.onShow();
  }

  protected final void accept(CommandDispatcher dispatcher) {
	super.accept(dispatcher);
	if (feedView != null) feedView.onHide();
  }

  public final void onSelect(CommandDispatcher commander, int commandId) {
    switch(commandId) {
    case 0:
      try {
        // Quits only when openUrl returns true; a ConnectionNotFoundException is ignored and the
        // scene stays.
        if(((BaseMidlet) MsMIDlet.getInstance()).openUrl(moodUrl)) {
        	((BaseMidlet) MsMIDlet.getInstance()).quit();
        }
      } catch (ConnectionNotFoundException ccnfe) {
      }
      break;
    case 1:
      collapse();
      owner.releaseKeys();
      break;
    case 6:
      MsMIDlet.getInstance().pageController.onMenuSelected(37);
      break;
      
    // The notice is queued only while the timer has not expired.
    case 3:
      if (!ExpiryTimer.getInstance().checkExpired()) {
        pendingNotify = true;
      }
      break;

    case 2:
      MsMIDlet.getInstance().pageController.onMenuSelected(38);
      break;

    case 4:
      // Commands 4 and 5 switch to the canvas before asking the page controller for the menu.
      BaseScene.switchToCanvas();
      MsMIDlet.getInstance().pageController.onMenuSelected(41);
      break;
    
    case 5:
      BaseScene.switchToCanvas();
      MsMIDlet.getInstance().pageController.onMenuSelected(32);
      break;

    case 7:
      if (feedView != null) {
        if(feedView.list.currentItem instanceof TabScreen) {
          ((TabScreen) feedView.list.currentItem).open();
        }
      }
      break;
    }
  }

  public final void onDialogResult(int result, int source, int extra) {
    // Any answer restarts the expiry timer and clears pendingLoad, so a requested reload no longer
    // tears down the feed.
    SessionHandler.getInstance().cancelRequests();
    ExpiryTimer.getInstance().reset();
    pendingLoad = false;
  }

  /**
   * Only states 0 and 1 are handled. State 1 stops polling by marking the task finished and
   * focuses the feed. If the roaming icon is visible, it forces a reload through onExpired(true).
   * State 0 starts a RefreshTask once and unfocuses the feed.
   */
  protected final void onStateChanged(int state) {
    if(state == 1) {
      visible = true;
      if(profileView.isRoamingVisible()) {
        onExpired(true);
      }
      profileView.layoutMedium();
      if(pollTask != null) {
        pollTask.finished = true;
        pollTask = null;
      }
      if(feedView != null) feedView.notifyItemsFocused(true);
      onSizeChanged();
    } else if(state == 0) {
      visible = false;
      profileView.layoutSmall();
      if(pollTask == null) {
        pollTask = new RefreshTask(this, owner);
        getAffectors().add(pollTask);
      }
      if(feedView != null) feedView.notifyItemsFocused(false);
      onSizeChanged();
    }
  }

  public final void buildLayout() {
    viewState.setCenter(owner.originX, owner.originY);
  }

  /**
   * A SessionException leaves the profile view with a null user.
   */
  private ProfileStatusView createContent() {
    UserProfile account;

    try {
      account = SessionHandler.getInstance().getAccount();
    } catch(SessionException se) {
      account = null;
    }

    ProfileStatusView profile = new ProfileStatusView(owner);
    profile.setUser(account);

    return profile;
  }

  private void reloadFeed() {
    // The old feed is destroyed only when a reload was requested through onExpired.
    if(feedView != null && pendingLoad) {
      removeChild(feedView.list.rootGroup);
      feedView.onHide();
      feedView.destroy();
      feedView = null;
    }
    // With no first item, returns before pendingLoad is cleared, so a requested reload stays
    // pending.
    if(SessionHandler.getInstance().getItem(0) == null) return;

    pendingLoad = false;
    boolean needsNewFeed = false;
    if (feedView == null) {
      feedView = new ScrollLayout(owner, viewState, getAffectors(), profileView.getContentHeight());
      feedView.setScrollBarVisible(false);
      addChild(feedView.list.rootGroup);
      needsNewFeed = true;
    }

    if (expanded) {
      // The feed area starts at progress - 135, or 80 lower when expanded; at progress 200 that
      // is 65 or 145, with height 135.
      feedView.layoutContent(owner.height - 135 + 80 , 135);
    } else {
      feedView.layoutContent(owner.height - 135, 135);
    }

    FeedItem item;

    // Starts at the number of entries already shown, so only new session items are appended: with
    // 3 shown and 5 in the session, items 3 and 4 are added. The loop stops at the first null.
    for (int i = feedView.getItemCount(); (item = SessionHandler.getInstance().getItem(i)) != null; ++i) {
      // Each of kinds 0 to 3 gets its own entry type, faded to the current alpha; any other kind
      // is skipped.
      switch (item.kind) {
      case 0:
        HeaderBar headerBar = new HeaderBar(owner, this, item);
        headerBar.setAlpha(alpha);
        feedView.addItem(headerBar);
        break;
      case 2:
        StatusBar statusBar = new StatusBar(owner, this, item);
        statusBar.setAlpha(alpha);
        feedView.addItem(statusBar);
        break;
      case 1:
        SoftKeyButton softKeyButton = new SoftKeyButton(owner, this, item);
        softKeyButton.setAlpha(alpha);
        feedView.addItem(softKeyButton);
        break;
      case 3:
        ProfileBar profileBar = new ProfileBar(owner, this, item);
        profileBar.setAlpha(alpha);
        feedView.addItem(profileBar);
        break;
      }
    }

    // Reapplies alpha and focus to every entry, because the new entries only had alpha set.
    feedView.notifyItemsSelected(alpha);
    feedView.notifyItemsFocused(visible);
    // Reselects only for a newly created feed, so an existing feed keeps its selection.
    if(needsNewFeed) {
      feedView.list.reselectCurrent();
    }
    refresh();
    IdleItemPageController.getInstance().hideDialog();
  }

  /**
   * Refreshes the clock on the profile view and on every feed entry that is a TabScreen.
   */
  protected final void onLayoutComplete() {
    if(profileView != null) profileView.updateClock();

    if(feedView != null) {
      for(int i = 0; i < feedView.getItemCount(); ++i) {
        ListEntry item = feedView.list.getItem(i);
        if(item instanceof TabScreen) {
          ((TabScreen) item).updateClock();
        }
      }
    }
  }

  /**
   * Reverses each registration the constructor made, then destroys the feed.
   */
  public final void dispose() {
    super.dispose();
    Localization.removeListener(this);
    owner.removeListener(this);
    synchronized (registeredScenes) {
      registeredScenes.removeElement(this);
    }
    SessionHandler.getInstance().removeAccountListener(this);
    SessionHandler.getInstance().removeTickListener(this);
    ExpiryTimer.getInstance().listeners.removeElement(this);
    if(feedView != null) {
      feedView.destroy();
    }
  }

  /**
   * Key 4 held: the first frame only marks touchHeld; while it stays held and not expanded,
   * holding past 500 ms after the timer starts calls expand. Key 8 while expanded calls collapse.
   */
  public final void handleKey(KeyStateTracker input) {
    try {
      if(input.wasPressed(4)) {
        if(touchHeld) {
          if(!expanded) {
            if(pressStart == Long.MIN_VALUE) {
              pressStart = System.currentTimeMillis();
            } else if(System.currentTimeMillis() - pressStart > 500) {
              expand();
            }
          }
          return;
        } else {
          touchHeld = true;
        }
      } else if(!input.isDown(4)) {
        touchHeld = false;
        pressStart = Long.MIN_VALUE;
      }

      if(input.wasPressed(4) && expanded) {
        return;
      }

      if(input.wasPressed(8) && expanded) {
        collapse();
        return;
      }

      // Keys the feed consumes stop here.
      if (feedView != null && feedView.dispatchEvent(input)) {
        return;
      }

      if(!input.wasPressed(4)) {
        return;
      }

      // Reached on the first frame of key 4 when not expanded and when the feed did not consume
      // the key, so a single press expands at once.
      expand();
    } catch(Exception e) {
      // Any exception is printed and swallowed, so one bad key event does not propagate further.
      e.printStackTrace();
    }

  }

  /**
   * Sets expanded and uses the large profile layout; collapse reverses both. Each does nothing
   * when already in that state.
   */
  private void expand() {
    if(!expanded) {
      profileView.layoutLarge();
      expanded = true;
      if(feedView != null) {
        feedView.layoutContent(owner.height - 135 + 80, 135);
        // The feed loses focus while expanded; collapse gives it back.
        feedView.notifyItemsFocused(false);
      }
      refresh();
    }
  }

  private void collapse() {
    if(expanded) {
      profileView.layoutMedium();
      expanded = false;
      if(feedView != null) {
        feedView.layoutContent(owner.height - 135, 135);
        feedView.notifyItemsFocused(true);
      }
      refresh();
    }
  }

  public final void onSizeChanged() {
    viewState.setCenter(owner.originX, owner.originY);
    profileView.setPosition(0, -(owner.originY - profileView.getContentHeight() / 2) << 8);
    if(feedView != null) {
      feedView.layoutContent(owner.height - 135, 135);
    }

    // Same fade as the home screen: height 200 gives 102 + 153 = 255, and height 148 gives 153.
    alpha = ((102 * owner.height - 15096) / 52) + 153;
    profileView.setAlpha(alpha);
    if(feedView != null) {
      feedView.notifyItemsSelected(alpha);
    }
  }

  /**
   * Each kind opens its own page, passing the page controller and its canvas. The page is shown,
   * pushed through showPage, and then the scene switches to the canvas. Other kinds do nothing.
   */
  public final void onEntryOpened(TabScreen screen) {
    FeedItem item = screen.getDataSource();
    PageController pageController;
    switch(item.kind) {
    case 0:
      pageController = MsMIDlet.getInstance().pageController;
      EntryDetailScreen entryDetail = new EntryDetailScreen(item, pageController, pageController, pageController.gameCanvas);
      entryDetail.show();
      pageController.showPage(entryDetail, 0, false);
      BaseScene.switchToCanvas();
      break;
    case 1:
      pageController = MsMIDlet.getInstance().pageController;
      BlackSelectorScreen blackSelector = new BlackSelectorScreen(item, pageController, pageController, pageController.gameCanvas);
      blackSelector.show();
      pageController.showPage(blackSelector, 0, false);
      BaseScene.switchToCanvas();
      break;
    case 2:
      pageController = MsMIDlet.getInstance().pageController;
      PhotoGalleryPage gallery = new PhotoGalleryPage(item, pageController, pageController, pageController.gameCanvas);
      gallery.show();
      pageController.showPage(gallery, 0, false);
      BaseScene.switchToCanvas();
      break;
    case 3:
      pageController = MsMIDlet.getInstance().pageController;
      BlueSelectorMenu blueSelector = new BlueSelectorMenu(item, pageController, pageController, pageController.gameCanvas);
      blueSelector.show();
      pageController.showPage(blueSelector, 0, false);
      BaseScene.switchToCanvas();
      break;
    }
  }

  /**
   * When the scene is small and roaming is restricted, only the roaming icon is shown. Otherwise
   * the scene registers itself as the pending action and the next reload rebuilds the feed.
   */
  public final void onExpired(boolean force) {
    if(!visible && NetworkStatus.isRoamingRestricted(true, false)) {
      profileView.showRoamingIcon();
    } else {
      pendingLoad = true;
      deferred = force;
      IdleItemPageController.getInstance().setPendingAction(this);
    }
  }

  /**
   * Shows the dialog only when the last onExpired call was forced.
   */
  public final void refresh2() {
    if (deferred) IdleItemPageController.getInstance().showDialog(this);
  }

  public final void update() {
    super.update();
    if (pendingNotify) {
      pendingNotify = false;
      // Whole minutes plus one, so a part minute counts up: 90,000 ms gives 1 + 1 = 2, and exactly
      // 120,000 ms gives 3.
      int remainingMinutes = (int)((ExpiryTimer.getInstance().getRemainingMillis() / 60 / 1000) + 1);
      IdleItemPageController.getInstance().showNotice(Localization.getString(66),
    		  TextUtils.replaceFirst(Localization.getString(65), "%d", String.valueOf(remainingMinutes)));
    }
  }
}
