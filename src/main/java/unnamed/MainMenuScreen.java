/*
 * Fills a page with a stretched background, a logo and a caption, then puts the scrollable content
 * into a Carousel. That content is the terms text, a 10 spacer, a web button, a 40 spacer and an
 * accept button, and it is navigated in that order. Keys go to the carousel, and chosen items go
 * to onItemSelected. visit registers the only command, back, whose id 0 onSelect maps to the back
 * handler. visit then fires select on the carousel, while accept fires cancel after the superclass
 * runs.
 */
package unnamed;

import com.sonyericsson.ms.MsMIDlet;

import javax.microedition.io.ConnectionNotFoundException;

/**
 * Terms page with a title, the terms text, a link button, an accept button and a back command.
 */
public final class MainMenuScreen extends ScrollView implements IntListener {
  private BackHandler listener;
  
  private Carousel menuList;
  private TextItem termsText;
  
  private ButtonWidget webButton;
  private ButtonWidget acceptButton;
  
  private BitmapSprite logo;
  
  private TermsListener navigator;
  
  public MainMenuScreen(TermsListener navigator, BackHandler listener, BaseScreen context) {
    super(context, (byte)0);
    this.navigator = navigator;
    this.listener = listener;
  }
  
  public final void buildLayout() {
    StretchBitmapSprite background;
    (background = new StretchBitmapSprite(owner, ResourceRegistry.getResource("BlueBackground"))).setSize(owner.width, owner.height);
    addChild(background);
    
    logo = new BitmapSprite(owner, UrlResource.loadImage("/logo_bubble.png"));
    logo.setFlags(20);
    // Coordinates are shifted left 8 bits: -21760 is -85 << 8. The shift applies to the whole
    // owner.top - 3.
    logo.setPosition(-21760, owner.top - 3 << 8);
    addChild(logo);

    TextItem caption = new TextItem(owner, Localization.getString(77), TextStyles.boldSmallFont, TextStyles.boldSmallFont, 40, owner.width - 80);
    // 16777215 is 0xFFFFFF, which is white.
    caption.setTextColor(16777215);
    caption.setTextFlags(20);
    caption.setPosition(16384, owner.top + 15 << 8);
    addChild(caption);
    
    menuList = new Carousel(owner, getAffectors());

    addChild(menuList.rootGroup);
    
    termsText = new TextItem(owner, Localization.getString(2), TextStyles.plainSmallFont, TextStyles.plainSmallFont, 40, owner.width - 80);
    // The same colour is passed for every selection state, so the text does not change appearance
    // when selected.
    termsText.textBox.setSelectionColors(5636095, 5636095, 5636095);
    termsText.setTextColor(16777215);
    menuList.addItem(termsText);
    
    menuList.addItem(new EmptyPage(owner, 10));
    
    // Selections of both buttons reach onItemSelected because this screen is passed as their
    // listener.
    webButton = new ButtonWidget(owner, Localization.getString(88), 200, 200, this);
    webButton.setText(Localization.getString(84));
    menuList.addItem(webButton);
    
    menuList.addItem(new EmptyPage(owner, 40));
    
    acceptButton = new ButtonWidget(owner, Localization.getString(86), 200, 200, this);
    menuList.addItem(acceptButton);
    
    // -17920 is -70 << 8 in the same shifted units as the logo.
    menuList.rootGroup.setPosition(0, -17920);
    menuList.reselectCurrent();
  }
  
  public final void handleKey(KeyStateTracker e) {
    menuList.handleInput(e);
  }
  
  /**
   * Accept calls navigator.onTermsAccepted. The web button opens the terms URL with the locale appended as
   * parameter c. If the platform cannot open it, the exception is ignored and nothing happens.
   */
  public final void onItemSelected(ListEntry item) {
    if (item == acceptButton)      navigator.onTermsAccepted();
    else if (item == webButton) {
      try {
        MsMIDlet.getInstance().openUrl(JadSettings.getInstance().getTermsUrl() + "&c=" + LocaleInfo.getLocale());
      } catch (ConnectionNotFoundException ex) {
      }
    }
  }
  
  protected final void visit(CommandDispatcher handler) {
    // Command id 0 must match the case in onSelect that calls goBack.
    handler.addCommand(0, Localization.getString(69), 2, 0, this);
    // menuList is null until buildLayout runs, so before then the carousel calls are skipped.
    if (menuList != null)
      menuList.fireSelect();
  }
  
  protected final void accept(CommandDispatcher handler) {
    super.accept(handler);
    if (menuList != null)
      menuList.fireCancel();
  }
  
  public final void onSelect(CommandDispatcher handler, int commandId) {
    switch (commandId) {
    case 0:
      // Any other command id is ignored.
      listener.goBack();
      return;
    }
  }
}
