package unnamed;

import com.sonyericsson.ms.MsMIDlet;

import java.util.Vector;

/**
 * Singleton that switches the visible page and keeps a stack of pages to go back to when an
 * overlay, dialog, notice or detail page closes.
 */
public final class IdleItemPageController
  implements RenderListener, DialogListener {

  private GameLoop activity = null;

  private ScrollView currentPage = null;
  private HomeScreen homePage = null;
  private MoodScreen feedPage = null;

  private ProgressDialog roamingQuestion = null;
  private ProgressDialog noticePage = null;
  private DialogScreen updatingPage = null;

  private DialogListener dialogListener = null;

  private Vector stack = new Vector();
  private boolean itemShown = false;
  private Refreshable pendingAction = null;

  private static volatile IdleItemPageController instance = null;

  /**
   * Must run exactly once before getInstance; a second call throws.
   */
  public static void createInstance(GameLoop loop) {
    if (instance != null) {
      throw new RuntimeException("IdleItemPageController.createInstance(): Instance already created!");
    }
    instance = new IdleItemPageController(loop);
  }

  public static IdleItemPageController getInstance() {
    if (instance == null) {
      throw new RuntimeException("IdleItemPageController.getInstance(): Instance not created!");
    }
    return instance;
  }

  public final synchronized void showItemPage() {
    // Leave a detail transition first, which restores the page pushed under it.
    if (this.currentPage instanceof TransitionScreen) {
      popPage(true);
    }
    if (this.homePage == null) {
      this.homePage = new HomeScreen(this.activity, this.activity.gameItem);
    } else {
      this.homePage.setLoading(false);
    }
    // The list page is flagged pending and dropped, so homePage and feedPage are never both kept.
    if (this.feedPage != null) {
      this.feedPage.hasPendingAction = true;
      this.feedPage = null;
    }
    switchPage(this.homePage, false);
  }

  public final synchronized void showListPage() {
    if (this.currentPage instanceof TransitionScreen) {
      popPage(true);
    }
    GameLoop loop = this.activity;
    ExpiryTimer timer = ExpiryTimer.getInstance();
    // The tick task is created and started once, then reused; the start time is reset on every
    // call.
    if (timer.tickTask == null) {
      timer.tickTask = new TimerTickTask(timer, loop);
      timer.tickTask.show();
    }
    timer.startTime = System.currentTimeMillis();
    timer.updateDuration();

    if (this.homePage != null) {
      this.homePage.hasPendingAction = true;
      this.homePage = null;
    }
    // A list page shown before is flagged too, so it is dropped when the new one replaces it.
    if (this.feedPage != null) {
      this.feedPage.hasPendingAction = true;
    }
    this.feedPage = new MoodScreen(this.activity, this.activity.gameItem);
    switchPage(this.feedPage, false);
  }

  public final synchronized void showTransition() {
    // The current page is pushed so popPage can return to it.
    pushPage(this.currentPage);
    TransitionScreen transition;
    (transition = new TransitionScreen(this.activity, this.activity.gameItem)).onLayoutChanged();
    switchPage(transition, false);
  }

  /**
   * Stops both animations, deactivates the old page, prepares the new one if needed, plays the
   * leave animation, then activates or animates in. Leaving roamingQuestion dismisses it and may reopen
   * an overlay at once.
   */
  private synchronized void switchPage(ScrollView page, boolean keepAnimation) {
    if (page != this.currentPage) {
      ScrollView previous = this.currentPage;
      page.stopAnimation();
      if (this.currentPage != null) {
        this.currentPage.stopAnimation();
        this.currentPage.setActive(false);
      }
      if (!page.initialized) {
        page.show();
      }
      // The leave animation plays only when the old page is still active and the new page is not
      // enabled.
      if (this.currentPage != null && this.currentPage.active && !page.enabled) {
        int animation = this.currentPage.animationType;
        // temporarily run the move animation with type 0, then restore the original type
        if (keepAnimation && animation != 0 && animation != 1) {
          this.currentPage.animationType = 0;
          this.currentPage.startMoveAnimation();
          // Restore the type only if the animation left it at 0.
          if (this.currentPage.animationType == 0) {
              this.currentPage.animationType = animation;
          }
        } else {
          this.currentPage.startMoveAnimation();
        }
      }
      if (page.active) {
        page.setActive(true);
      } else {
        page.startAnimation();
      }
      this.currentPage = page;
      if (previous != null && previous == this.roamingQuestion) {
        this.roamingQuestion.dispose();
        this.roamingQuestion = null;
        // With no roaming answer yet (0) a new overlay is shown straight away; showOverlay still
        // requires itemShown, and roamingQuestion was just cleared.
        if (MsMIDlet.getInstance().pageController.roamingAnswer == 0) {
          showOverlay();
        }
      }
    }
  }

  public final synchronized void showOverlay() {
    // At most one overlay, and only after state 1 has been reported.
    if (this.itemShown && this.roamingQuestion == null) {
      pushPage(this.currentPage);
      this.roamingQuestion = new ProgressDialog(this, this.activity, this.activity.gameItem);
      switchPage(this.roamingQuestion, true);
    }
  }

  public final synchronized void hideOverlay(boolean accepted) {
    // The answer is stored as 1 for accepted and 2 for declined; setPendingAction runs actions
    // directly once it is 1.
    SettingsStore.openStore().setRoamingAnswer(accepted ? 1 : 2);
    if (this.currentPage == this.roamingQuestion) {
      this.roamingQuestion = null;
      popPage(true);
    }
  }

  public final synchronized void showDialog(DialogListener handler) {
    if (this.updatingPage == null) {
      pushPage(this.currentPage);
      this.dialogListener = handler;
      this.updatingPage = new DialogScreen(this, this.activity, this.activity.gameItem);
      switchPage(this.updatingPage, true);
    }
  }

  public final synchronized void hideDialog() {
    if (this.currentPage == this.updatingPage) {
      this.updatingPage = null;
      popPage(false);
    }
  }

  public final synchronized void showNotice(String title, String text) {
    if (this.noticePage == null) {
      pushPage(this.currentPage);
      this.noticePage = new ProgressDialog(this, title, text, this.activity, this.activity.gameItem);
      switchPage(this.noticePage, true);
    }
  }

  private synchronized void hideNotice() {
    if (this.currentPage == this.noticePage) {
      this.noticePage = null;
      popPage(false);
    }
  }

  /**
   * Null pages are skipped, so popPage never switches to null.
   */
  private void pushPage(ScrollView page) {
    if (page == null) {
      return;
    }
    synchronized(this.stack) {
      this.stack.addElement(page);
    }
  }

  /**
   * Does nothing on an empty stack. The leaving page is flagged pending, and with resetAnimation
   * its animation type is set to 0.
   */
  private synchronized void popPage(boolean resetAnimation) {
    synchronized(this.stack) {
      if (!this.stack.isEmpty()) {
        if (this.currentPage != null) {
            this.currentPage.hasPendingAction = true;
          if (resetAnimation) {
            this.currentPage.animationType = 0;
          }
        }
        ScrollView previous = (ScrollView) this.stack.lastElement();
        this.stack.removeElementAt(this.stack.size()-1);
        switchPage(previous, false);
      }
    }
  }

  private IdleItemPageController(GameLoop loop) {
    this.activity = loop;
    this.activity.addListener(this);
  }

  /**
   * State 0 suspends the loop and blocks overlays; state 1 allows them, applies the stored locale
   * and refreshes every page that exists.
   */
  public final void onStateChanged(int state) {
    if (state == 0) {
      this.activity.releaseKeys();
      this.itemShown = false;
      return;
    }

    if (state == 1) {
      String locale;
      this.itemShown = true;
      if ((locale = SettingsStore.openStore().getLocale() ) != null) {
        PageController.getInstance().applyLocale(locale);
      }

      synchronized(this) {
        if (this.homePage != null) {
          this.homePage.refresh();
        }
        if (this.feedPage != null) {
          this.feedPage.refresh();
        }
        if (this.roamingQuestion != null) {
          this.roamingQuestion.refresh();
        }
        if (this.noticePage != null) {
          this.noticePage.refresh();
        }
        if (this.updatingPage != null) {
          this.updatingPage.refresh();
        }
      }
    }
  }

  public final synchronized void refreshItemPage() {
    if (this.homePage != null) {
      HomeScreen home;
      if ((home = this.homePage).roamingIcon != null) {
        home.roamingIcon.setVisible(true);
      }
      home.setLoading(false);
      if (home.menu != null) {
        home.menu.rootGroup.setVisible(true);
      }
    }
  }

  /**
   * Source 1 closes the dialog and forwards the answer, 2 closes the notice, and 3 runs the
   * pending action only when result is 1. Other sources are ignored.
   */
  public final void onDialogResult(int result, int source, int extra) {
    switch (source) {
      case 1:
        hideDialog();
        if (this.dialogListener != null) {
          this.dialogListener.onDialogResult(result, source, extra);
        }
        break;
      case 2:
        hideNotice();
        break;
      case 3:
        boolean accepted = (result == 1);
        MsMIDlet.getInstance().answerRoaming(accepted);
        if (accepted && this.pendingAction != null) {
          this.pendingAction.refresh2();
        }
        this.pendingAction = null;
        break;
    }
  }

  public final void setPendingAction(Refreshable action) {
    // The action runs at once unless roaming is restricted and the stored roaming answer is not 1;
    // otherwise it waits for source 3 in onDialogResult.
    if (!NetworkStatus.isRoamingRestricted(true, false) || SettingsStore.openStore().getRoamingAnswer() == 1) {
        action.refresh2();
      this.pendingAction = null;
    } else {
        this.pendingAction = action;
    }

    // The account and feed refresh run in both branches; a SessionException ends the call quietly.
    try {
        SessionHandler.getInstance().refreshAccount();
        SessionHandler.getInstance().refreshItems();
    } catch (SessionException e) {
      return;
    }

  }

}
