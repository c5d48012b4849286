/*
 * Idle home scene: buildLayout adds a background, a logo, a title, a roaming icon, a carousel
 * holding one sign-in button, and a hint. When the automatic sign-in test passes, setLoading hides
 * the carousel, shows a spinning loader and starts local account creation. onSizeChanged
 * repositions every element and fades it by the owner's height, and at height 200 it gives the
 * button focus. Choosing the button shows the start page and then the transition. The constructor
 * registers the scene as a listener, and dispose removes it.
 */
package unnamed;

import com.sonyericsson.ms.MsMIDlet;

public final class HomeScreen extends BaseScene implements LocaleListener, IntListener, Listener, MenuListener {
  private BitmapSprite logo;
  private StretchBitmapSprite background;

  public Carousel menu;

  private ScrollingLabel hint;
  private AnimatedSprite loader = null;
  private boolean autoSignIn = false;

  private ButtonWidget button;

  public BitmapSprite roamingIcon = null;
  private AlphaImageBuilder iconFade = null;

  private AlphaImageBuilder logoFade = new AlphaImageBuilder();

  private ScrollingLabel title;

  /**
   * Registers with the screen here; dispose removes this listener again.
   */
  public HomeScreen(BaseScreen ctx, GameItem entity) {
    super(ctx, entity);
    ctx.addListener(this);
  }

  public final void buildLayout() {
    background = new StretchBitmapSprite(owner, ResourceRegistry.getResource("BlueIdleBackground"));
    background.setSize(owner.width, owner.height);
    addChild(background);

    logo = new BitmapSprite(owner, UrlResource.loadImage("/logo_bubble.png"));
    logo.setFlags(20);
    // Shifting left by 8 turns pixel offsets into fixed point with 8 fractional bits; -85 places
    // the logo left of centre.
    logo.setPosition(-85 << 8, (owner.top -3 ) << 8);
    // The fade layer draws the logo's own image, so onSizeChanged can fade the logo through
    // logoFade.setAlpha.
    logo.setOverlay(logoFade);
    logoFade.setImage(logo.getCurrentImage());
    addChild(logo);

    title = new ScrollingLabel(owner, Localization.getString(77), TextStyles.boldSmallFont, 0xFFFFFF);
    title.setClipWidth(owner.width - 80);
    title.setColor(0xFFFFFF);
    title.setFlags(20);
    title.setPosition(-15 << 8, (owner.top + 15) << 8);
    addChild(title);

    roamingIcon = new BitmapSprite(owner, UrlResource.loadImage("/roaming_icon.png"));
    roamingIcon.setFlags(24);

    roamingIcon.setPosition(owner.right << 8, owner.top << 8);

    iconFade = new AlphaImageBuilder();
    roamingIcon.setOverlay(iconFade);
    iconFade.setImage(roamingIcon.getCurrentImage());
    addChild(roamingIcon);

    menu = new Carousel(owner, getAffectors());
    addChild(menu.rootGroup);

    // onLayoutComplete later replaces this label and also sets the button text.
    button = new ButtonWidget(owner, Localization.getString(11), 180, 180, this);

    menu.addItem(button);
    menu.rootGroup.setPosition(0, (owner.bottom -50) << 8);

    hint = new ScrollingLabel(owner, Localization.getString(10), TextStyles.boldSmallFont, 0xFFFFFF);
    hint.setClipWidth(owner.width - 80);
    hint.setFlags(3);
    hint.setPosition(0, -5 << 8);
    addChild(hint);

    // All five conditions must hold for an automatic sign-in, which replaces the carousel with the
    // loader and hint.
    if (!LocaleInfo.noRatProperty && NetworkStatus.getNetworkStatus() == 0 && SessionHandler.getInstance().isConfigured() && SettingsStore.openStore().getStaySignedIn() == 1 && SettingsStore.openStore().isAutoSignInAllowed()) {
      autoSignIn = true;
    }
    // Runs even when false; with no loader yet, it only shows the carousel and hides the hint.
    setLoading(autoSignIn);
    onSizeChanged();
  }

  protected final void onLayoutComplete() {
    button.setLabel(Localization.getString(11));
    button.setText(Localization.getString(81));
    hint.setText(Localization.getString(10));
  }

  public final void startAnimation() {
    super.startAnimation();
    // Hides the icon under the first two conditions of the automatic sign-in test in buildLayout.
    if (!LocaleInfo.noRatProperty && NetworkStatus.getNetworkStatus() == 0) {
      roamingIcon.setVisible(false);
    } else {
      roamingIcon.setVisible(true);
    }
  }

  public final void dispose() {
    super.dispose();
    owner.removeListener(this);
  }

  public final void handleKey(KeyStateTracker input) {
  }

  /**
   * Besides adding command 1, this moves the carousel into its selected state; accept sends the
   * matching cancel.
   */
  public final void visit(CommandDispatcher dispatcher) {
    dispatcher.addCommand(1, Localization.getString(69), 2, 1, this);
    if(menu != null) {
      menu.fireSelect();
    }
  }

  protected final void accept(CommandDispatcher dispatcher) {
    super.accept(dispatcher);
    if(menu != null) {
      menu.fireCancel();
    }
  }

  public final void onSelect(CommandDispatcher dispatcher, int commandId) {
    switch(commandId) {
    case 1:
      owner.releaseKeys();
      break;
    }
  }

  /**
   * Only the single sign-in button reacts; any other entry is ignored.
   */
  public final void onItemSelected(ListEntry item) {
    if(item == button) {
      // The sign-in page is shown before the transition starts.
      MsMIDlet.getInstance().pageController.showStartPage();
      IdleItemPageController.getInstance().showTransition();
    }
  }

  public final void onStateChanged(int state) {
  }

  public final void setLoading(boolean isLoading) {
    menu.rootGroup.setVisible(!isLoading);
    hint.setVisible(isLoading);

    if(isLoading) {
      loader = new AnimatedSprite(owner, "/loadSmall.png", 12, 1000);
      loader.setPosition(owner.right - 8 << 8, (owner.top + 8) << 8);
      addChild(loader);
      loader.start();

      // Clearing the stored flag first makes the sign-in test in buildLayout fail next time, so
      // the automatic attempt runs once. A SessionException from account creation is dropped and
      // the loader keeps running.
      SettingsStore.openStore().setAutoSignInAllowed(false);
      try {
        SessionHandler.getInstance().createLocalAccount();
      } catch(SessionException se) {
      }
    } else if(loader != null) {
      loader.stop();
      removeChild(loader);
      loader = null;
    }
  }

  public final void onSizeChanged() {
    viewState.setCenter(owner.originX, owner.originY);
    // Alpha rises with owner height: height 200 gives (20400 - 15096) / 52 + 153 = 102 + 153 =
    // 255, and height 148 gives 0 + 153 = 153. Integer division truncates, so heights in between
    // give stepped values.
    int alpha = ((102 * owner.height - 15096) / 52) + 153;
    if(background != null) {
    	background.setSize(owner.width, owner.height);
    	background.setAlpha(alpha);
    }
    if(logo != null) logo.setPosition(-85 << 8, (owner.top -3) << 8);
    if(logoFade != null) logoFade.setAlpha(alpha);
    if(title != null) {
      title.setPosition(-15 << 8, (owner.top + 15) << 8);
      title.setAlpha(alpha);
    }
    if(roamingIcon != null) {
    	roamingIcon.setPosition(owner.right << 8, owner.top << 8);
        if(iconFade != null) {
        	iconFade.setAlpha(alpha);
        }
    }
    if(loader != null) {
    	loader.setPosition(owner.right - 8 << 8, (owner.top + 8) << 8);
    	loader.setAlpha(alpha);
    }
    if(menu != null) menu.rootGroup.setPosition(0, (owner.bottom -50) << 8);
    if(button != null) button.background.setAlpha(alpha);
    if(hint != null) hint.setAlpha(alpha);
    // At full progress the button gets focus unless an automatic sign-in is shown; otherwise the
    // carousel selection is cleared.
    if(owner.height == 200) {
      if(menu != null && !autoSignIn) {
        menu.selectItem(button);
      }
    } else {
      if(menu != null) {
        // These steps clear the target, unfocus the current item, reset the index to 0, and then
        // report the moved selection.
        menu.setTarget((StretchBitmapSprite) null);
        if(menu.currentItem != null) {
          menu.currentItem.setFocused(false);
        }
        menu.currentIndex = 0;
        menu.currentItem = null;
        menu.notifySelectionMoved(true);
      }
    }
  }
}
