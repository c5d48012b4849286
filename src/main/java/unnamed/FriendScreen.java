/*
 * Shows one feed item's sender as a scrollable screen: a header with avatar, name and time label,
 * the subclass's content, and a two-entry footer menu. Focus is kept in state as 0 for the header,
 * 1 for the content and 2 for the menu. handleKey and handleScroll change the state and the
 * vertical scroll origin, refreshState applies the matching highlight and layout, and visit
 * rebuilds the soft commands for the state. onSelect then opens the profile, blogUrl or messageUrl
 * link that the constructor built from the item. buildLayout calls the abstract updateContent,
 * applyLayout and onLayoutComplete2, so the subclass must be ready for those calls when it runs.
 */
package unnamed;

import com.sonyericsson.ms.MsMIDlet;

import java.util.TimeZone;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Image;

public abstract class FriendScreen extends ScrollView implements Toggleable {
   private String displayName;
   private String photoUrl;
   private long timestamp;
   private String profileUrl;

   // Screen layout
   private ComponentGroup contentPanel;    // Scrollable content layer
   ProfileHeader header;                    // Profile banner header
   private BitmapSprite background;

   // Footer menu configuration
   private String selectorStyle;           // Resource key for footer selector border
   /**
    * Built by addLinks; until then it is null, and the null checks in buildLayout, handleKey,
    * handleScroll and refreshState skip the menu.
    */
   private Carousel menu;
   private StretchBitmapSprite footer;      // Footer container

   // Menu state
   private IconLabelItem[] menuItems;
   /**
    * Used as the unfocused icons when addLinks builds the items, so setFirstItemIcon and
    * setSecondItemIcon only take effect if called before buildLayout.
    */
   private Image firstItemIcon = ImageAssets.commentIconUnfocus;
   private Image secondItemIcon = ImageAssets.messageIconUnfocused;

   // References to dependencies
   private BackHandler backHandler;
   private Resettable navigator;

   /**
    * Index of the menu item last highlighted by onSelectionMoved; -1 means none yet, so the first
    * call has nothing to unhighlight.
    */
   private int selectedScroll = -1;
   protected int headerY = 100;
   protected int footerThreshold = 100;
   private static int AVATAR_SIZE = 60;
   /**
    * Label id for the left command while the content has focus; the default -1 makes visit add a
    * blank command.
    */
   private int pendingItem = -1;

   String messageUrl;
   String blogUrl;
   String mediaUrl;

   // Scroll state
   private int scrollOffset;
   private int contentHeight;
   private int maxScroll;

   /**
    * Starts at 1, so a new screen opens with the content focused.
    */
   private int state = 1;

   abstract void applyLayout(boolean focusContent, boolean resetMenuPosition);
   abstract int classifyKey(KeyStateTracker keys);
   abstract void updateContent();
   public abstract void onLayoutComplete2();

   /**
    * Constructor for FriendScreen.
    * Initializes header, content panel, and navigation references.
    *
    * @param data initial FeedItem for friend update
    * @param backHandler handler to be called on back action
    * @param resetter opens the options menu
    * @param formScreen parent BaseScreen for layout and drawing
    */
   public FriendScreen(FeedItem data, BackHandler backHandler, Resettable resetter, BaseScreen formScreen) {
      super(formScreen, (byte) 0);
      this.photoUrl = data.getFromImage();
      this.displayName = data.getFrom(true);
      this.timestamp = data.timestamp;
      // Every link carries the sender's fromId and the current locale; kind picks the blog and
      // media links below, and an unknown kind leaves both empty.
      this.profileUrl = "http://m.myspace.com/profile/profilehome.wap?bfd=offdeck&c=" + LocaleInfo.getLocale() + "&friendid=" + data.fromId;
      this.messageUrl = "http://m.myspace.com/messaging/createmessage.wap?friendid=" + data.fromId + "&c=" + LocaleInfo.getLocale();

      switch(data.kind){
         case 0:
            this.blogUrl = "http://m.myspace.com/premium/blog/blogdetail.wap?friendid=" + data.fromId + "&blogid=" + data.name + "&bfd=offdeck&c=" + LocaleInfo.getLocale();
            break;
         case 1:
            this.blogUrl = "http://m.myspace.com/friends/friendstatuscomments.wap?bfd=offdeck&scr=1&friendid=" + data.fromId + "&objectid=" + data.name + "&c=" + LocaleInfo.getLocale();
            break;
         case 2:
            this.blogUrl = "http://m.myspace.com/premium/pictures/pictures.wap?friendid=" + data.fromId + "&albumid=" + data.albumId + "&bfd=offdeck&c=" + LocaleInfo.getLocale();
            break;
         case 3:
            this.blogUrl = "http://m.myspace.com/friends/friendstatuscomments.wap?bfd=offdeck&scr=1&friendid=" + data.fromId + "&objectid=" + data.name + "&c=" + LocaleInfo.getLocale();
            break;
         default:
            this.blogUrl = "";
      }
      switch(data.kind){
         case 0:
            this.mediaUrl = "http://m.myspace.com/premium/blog/blogdetail.wap?friendid=" + data.fromId + "&blogid=" + data.name + "&bfd=offdeck&c=" + LocaleInfo.getLocale();
            break;
         case 1:
         case 3:
            this.mediaUrl = "";
            break;
         case 2:
            this.mediaUrl = "http://m.myspace.com/premium/pictures/pictures.wap?friendid=" + data.fromId + "&albumid=" + data.albumId + "&bfd=offdeck&c=" + LocaleInfo.getLocale();
            break;
         default:
            this.mediaUrl = "";
      }
      this.contentPanel = new ComponentGroup(formScreen);
      this.header = new ProfileHeader(formScreen);
      this.scrollOffset = 0;
      this.backHandler = backHandler;
      this.navigator = resetter;
      this.animationType = 0;
      this.hasPendingAction = true;
      this.selectorStyle = "BlackSelector";
   }

   /**
    * Builds the screen layout, including shine overlay, content panel, header labels and menu.
    */
   public final void buildLayout() {
      // Add overlay of shine
      BitmapSprite shine = new BitmapSprite(this.header.owner, ImageAssets.photoShine);
      shine.setPositionWithPadX(-21760, -23296, 40);
      this.header.addChild(shine);
      // Build highlight
      this.header.highlight = new BitmapSprite(this.header.owner, ImageAssets.photoSelector);
      this.header.highlight.setPositionWithPadX(-21504, -22272, 50);
      this.header.highlight.setVisible(false);
      this.header.addChild(this.header.highlight);

      // Add content panel
      this.addChild(this.contentPanel);
      // Load the header image
      ImageCache.getInstance().load(this.header.avatar, this.photoUrl, new AvatarResultHandler(this, this.photoUrl), 0, 0, false);
      // The header height less 8 pixels is kept for subclasses, which can read it as protected
      // state.
      this.headerY = this.header.getContentHeight() - 8;

      // Title label
      this.header.title = this.displayName;
      // Removing the old label first lets buildLayout run again without stacking duplicate labels
      // in the header.
      if(this.header.titleText != null) {
         this.header.removeChild(this.header.titleText);
      }
      this.header.titleWidth = 97 + this.header.baseX;
      this.header.titleText = new ScrollingLabel(this.header.owner, this.header.title, TextStyles.boldSmallFont, TextStyles.boldSmallFont, 0);
      this.header.titleText.setPositionWithPadX(-12032, -28672, 50);
      this.header.updateLabelWidths();
      this.header.titleText.setFlags(20);
      this.header.addChild(this.header.titleText);

      // Time label
      TimeZone zone = TimeZone.getDefault();
      // The second argument is the current time in seconds, shifted back by the default zone's raw
      // offset before the division by 1000.
      String date = TextFont.formatTimeAgo(this.timestamp, (System.currentTimeMillis() - zone.getRawOffset()) / 1000L);
      if(this.header.timeLabel != null) {
         this.header.removeChild(this.header.timeLabel);
      }
      this.header.timeLabel = new ScrollingLabel(this.header.owner, date, TextStyles.plainSmallFont, TextStyles.plainSmallFont, 0);
      // Called again now that timeLabel exists, so both labels get their widths.
      this.header.updateLabelWidths();
      this.header.timeLabel.setPositionWithPadX(-11520, -22016, 50);
      this.header.timeLabel.setFlags(20);
      this.header.addChild(this.header.timeLabel);
      this.addToContent(this.header);

      // The subclass adds its content before addLinks, so the menu group is added to the content
      // panel after it.
      this.updateContent();
      this.addLinks();
      if(this.menu != null) {
         // Example: top 100, menu height 34, owner bottom 120 and contentHeight 95, which rounds
         // up to 120, give maxScroll 100 + 17 - 120 + 120 = 117.
         int scrollTolerance = this.menu.rootGroup.getContentHeight();
         int top = this.menu.rootGroup.y >> 8;
         // Round the content height up to whole 40 pixel steps
         int bottom = this.contentHeight % 40 != 0 ? ((this.contentHeight / 40) + 1) * 40 : this.contentHeight;
         this.maxScroll = (top + (scrollTolerance / 2)) - this.owner.bottom + bottom;
      }

      // If focus was already on the menu when the layout is rebuilt, the current item is selected
      // again so its highlight is restored.
      if(this.state == 2 && this.menu != null) {
         this.menu.reselectCurrent();
      }

      // Applies the highlight and layout for the current state; false means the content case
      // resets the menu position.
      this.refreshState(false);
      onLayoutComplete2();
   }
   public void addLinks(){
      // Builds exactly two items; their position values 0 and 1 are what onSelect reads to choose
      // blogUrl or messageUrl.
      this.menu = new Carousel(this.owner, this.getAffectors());
      // Without wrap-around, pressing up on item 0 is left to handleScroll, which moves focus back
      // to the content.
      this.menu.wrapAround = false;
      this.menuItems = new IconLabelItem[2];
      this.menuItems[0] = new IconLabelItem(this, Localization.getString(0),
         ImageAssets.commentIconFocus, this.firstItemIcon);
      this.menuItems[0].position = 0;
      this.menuItems[0].setSize(206, 22);
      this.menu.addItem(this.menuItems[0]);
      this.menuItems[1] = new IconLabelItem(this, Localization.getString(1),
         ImageAssets.messageIconFocused, this.secondItemIcon);
      this.menuItems[1].position = 1;
      this.menuItems[1].setSize(206, 22);
      this.menu.addItem(this.menuItems[1]);
      this.footer = new StretchBitmapSprite(this.owner,
         ResourceRegistry.getResource(this.selectorStyle));
      this.footer.setSize(206, 34);
      this.footer.setFlags(20);
      // The footer sprite is the carousel's selector target, sized 206 by 34 to frame the 206 by
      // 22 items.
      this.menu.setTarget(this.footer);
      // Placed at x 17 and y footerThreshold pixels, converted to the fixed-point units the scene
      // uses.
      this.menu.rootGroup.setPosition(this.toFixedX(17), this.toFixedY(this.footerThreshold));
      this.addToContent(this.menu.rootGroup);
      this.menu.setFocused(false);
      this.menu.addListener(this);
   }
   final void addToContent(LayoutNode node){
      this.contentPanel.addChild(node);
   }

   final void setViewport(int width, int height) {
      this.contentPanel.setClip(0, 0, width, height);
      // The height left over below the visible area; buildLayout rounds it up to 40-pixel steps
      // when computing maxScroll, so call this before buildLayout.
      this.contentHeight = this.owner.height - height;
   }

   public final void setSelectorStyle(String key) {
      this.selectorStyle = key;
   }

   public final void setFirstItemIcon(Image icon) {
      this.firstItemIcon = icon;
   }

   final void setPendingItem(int itemIndex) {
      this.pendingItem = itemIndex;
   }

   public final void setSecondItemIcon(Image icon) {
      this.secondItemIcon = icon;
   }
   final boolean isExpanded() {
      return this.state == 1;
   }

   /**
    * reregisterCommands runs only on a real change, so setting the same state twice has no effect.
    */
   final void setState(int newState) {
      if(newState != this.state) {
         this.state = newState;
         this.reregisterCommands();
      }
   }

   final boolean canScrollDown() {
      // 34 is the footer height set in addLinks.
      return this.footerThreshold + 34 < this.owner.height;
   }

   public final void handleKey(KeyStateTracker keys) {
      boolean consumed = true;
      ViewState vs = this.viewState;

      // Result 1 ignores the key, 2 jumps to the top with the header focused, and 3 jumps to the
      // menu at maxScroll; any other result falls through to the up and down handling.
      switch(this.classifyKey(keys)) {
         case 1:
            return;
         case 2:
            scrollOffset = 0;
            vs.setOrigin(vs.originX,  scrollOffset << 8);
            // setState comes before refreshState so the commands and the highlight both match the
            // header state.
            this.setState(0);
            this.refreshState(true);
            return;
         case 3:
            this.setState(2);
            menu.reselectCurrent();
            this.refreshState(false);
            scrollOffset = maxScroll;
            vs.setOrigin(vs.originX, scrollOffset << 8);
            return;
         default:
            // Key 4 moves up and key 8 moves down, each by 40 pixels of origin; up does not scroll
            // while the menu has focus and down does not while the header has focus.
            if(keys.wasPressed(4)) {
               if(this.state != 2 && scrollOffset > 0) {
                  // Steps from the current origin rather than scrollOffset and clamps at 0, for
                  // example an origin of 25 pixels becomes 0, not -15.
                  scrollOffset = Math.max(0, (vs.originY >> 8) - 40);
                  vs.setOrigin(vs.originX, scrollOffset << 8);
               }
               consumed = this.handleScroll(true);
            } else if(keys.wasPressed(8)) {
               if(this.state != 0 && scrollOffset < maxScroll) {
                  scrollOffset = (vs.originY >> 8) + 40;
                  vs.setOrigin(vs.originX,  scrollOffset << 8);
               }
               consumed = this.handleScroll(false);
            }
            // While the menu has focus, the key is also passed to the carousel so it can move its
            // selection.
            if(consumed && this.state == 2 && this.menu != null) {
               if(this.menu.handleInput(keys)) {
                  return;
               }
               return;
            }
      }
   }

   /**
    * Decides whether a move leaves the current state: up at the top reaches the header, down at
    * the end reaches the menu, and up on the first menu item returns to the content. It returns
    * false when the move changed focus downward, and always ends with refreshState.
    */
   private boolean handleScroll(boolean up) {
      boolean consumed = true;
      switch(this.state) {
         case 0:
            if(!up) {
               this.setState(1);
               consumed = false;
            }
            break;
         case 1:
            // check top of list
            boolean atTop = this.getContentHeight() <= this.owner.height || (this.viewState.scrollY >> 8) - (this.viewState.world.height >> 1) + (up?-40:40) <= -this.owner.bottom;
            // check end of list
            boolean atEnd = this.getContentHeight() <= this.owner.height || (this.viewState.scrollY >> 8) + (this.viewState.world.height >> 1) + (up?-40:40) >= this.getContentHeight() - this.owner.bottom;
            if(up && atTop) {
               this.setState(0);
            }else if(!up && atEnd) {
               this.setState(2);
               if(this.menu != null) {
                  this.menu.reselectCurrent();
               }
               consumed = false;
            }
            break;
         case 2:
            // Only the first menu item hands focus back up, and it is unhighlighted because the
            // menu loses focus.
            if(up && this.menu != null && this.menu.currentIndex == 0) {
               this.setState(1);
               this.menuItems[0].unhighlight();
            }
      }
      this.refreshState(up);
      return consumed;
   }

   /**
    * Shows the header highlight only in state 0, focuses the menu only in state 2, and passes the
    * content focus and menu-reset flags to applyLayout; forward is only used in state 1.
    */
   private void refreshState(boolean forward) {
      switch(this.state) {
         case 0:
            this.header.setHighlightVisible(true);
            if(this.menu != null) {
               this.menu.setFocused(false);
            }
            this.applyLayout(false, true);
            this.setHeaderHighlight(true);
            break;
         case 1:
            this.header.setHighlightVisible(false);
            if(this.menu != null) {
               this.menu.setFocused(false);
            }
            this.applyLayout(true, !forward);
            this.setHeaderHighlight(false);
            break;
         case 2:
            this.header.setHighlightVisible(false);
            if(this.menu != null) {
               this.menu.setFocused(true);
            }
            this.applyLayout(false, true);
            this.setHeaderHighlight(false);
      }
   }

   /**
    * The highlighted flag makes repeated calls do nothing, so scrolling labels are not restarted;
    * titleText and timeLabel must exist, which buildLayout ensures.
    */
   private void setHeaderHighlight(boolean enabled) {
      if(enabled && !header.highlighted) {
         header.titleText.setScrollMode(4);
         header.titleText.setScrollSpeed(20);
         header.timeLabel.setScrollMode(4);
         header.timeLabel.setScrollSpeed(20);
         header.highlighted = true;
      } else if(!enabled && header.highlighted) {
         header.titleText.setScrollMode(1);
         header.titleText.setScrollSpeed(0);
         header.timeLabel.setScrollMode(1);
         header.timeLabel.setScrollSpeed(0);
         header.highlighted = false;
      }
   }

   /**
    * Rebuilds the soft commands for the state: the left command is 84 on the header, pendingItem
    * on the content and 81 on the menu, while the back command 0 and options command 2 are always
    * added.
    */
   protected void visit(CommandDispatcher dispatcher) {
      int labelId;

      switch(this.state) {
         case 0:
            labelId = 84;
            break;
         case 1:
            labelId = this.pendingItem;
            break;
         case 2:
            labelId = 81;
            break;
         default:
            labelId = 0;
      }

      // -1 adds a blank command, -2 adds none
      if(labelId == -1) {
         dispatcher.addCommand(3, " ", 4, 0, this);
      } else if(labelId != -2) {
         dispatcher.addCommand(1, Localization.getString(labelId), 4, 0, this);
      }

      dispatcher.addCommand(0, Localization.getString(69), 2, 0, this);
      dispatcher.addCommand(2, Localization.getString(80), 1, 0, this);
   }


   /**
    * Command 0 goes back, 2 opens the options menu, and 1 acts on the focused part. When openUrl
    * returns true the MIDlet quits. Failures to open a URL are ignored.
    */
   public final void onSelect(CommandDispatcher dispatcher, int commandId) {
      switch(commandId) {
         case 0:
            this.backHandler.goBack();
            return;
         case 1:
            switch(this.state){
               case 0:
                  // This branch catches Throwable, while the menu branches below catch only
                  // ConnectionNotFoundException, so other exceptions from those calls propagate.
                  try {
                     if (MsMIDlet.getInstance().openUrl( this.profileUrl)) {
                        MsMIDlet.getInstance().quit();
                     }
                  } catch (Throwable e) {}
                  break;
               case 1:
                  this.onSelectAction();
                  break;
               case 2:
                  // Item position 0 opens blogUrl and position 1 opens messageUrl; any other
                  // position does nothing.
                  switch(this.menu.currentItem.getPosition()){
                     case 0:
                        try {
                           if (MsMIDlet.getInstance().openUrl( this.blogUrl)) {
                              MsMIDlet.getInstance().quit();
                           }
                        } catch (ConnectionNotFoundException e) {}
                        break;
                     case 1:
                        try {
                           if (MsMIDlet.getInstance().openUrl( this.messageUrl)) {
                              MsMIDlet.getInstance().quit();
                           }
                        } catch (ConnectionNotFoundException e) {}
                        break;
                  }
                  break;
            }
            break;
         case 2:
            this.navigator.showOptions();
      }

   }

   /**
    * Called when the select command arrives with the content focused; does nothing unless a
    * subclass overrides it.
    */
   void onSelectAction() {}

   final void setHeaderIcon(String path) {
      // The image goes in as the header thumbnail, with offsets -11, -11 and extraLabelWidth 10.
      this.setHeaderImage(UrlResource.loadImage(path), -11, -11, 10);
   }

   final void setHeaderImage(Image icon, int offsetX, int offsetY, int extraLabelWidth) {
      header.baseX = offsetX;
      header.extraLabelWidth = extraLabelWidth;
      if(header.thumbnail != null) {
         header.removeChild(header.thumbnail);
      }
      header.thumbnail = new BitmapSprite(header.owner, icon);
      header.thumbnail.setFlags(20);
      // With offsetX -11 the thumbnail sits at x 39 pixels, which is 9984 in fixed point.
      header.thumbnail.setPosition((offsetX + 50) << 8, (offsetY - 128) << 8);
      header.addChild(header.thumbnail);
      // Recomputes the label widths after baseX and extraLabelWidth change.
      header.updateLabelWidths();
   }

   final void setBackground(Image image) {
      if(this.background != null) {
         this.removeChild(this.background);
      }

      // Replaces any earlier background and pins it at the screen origin, so it does not move with
      // the scroll.
      this.background = new BitmapSprite(this.owner, image);
      this.background.setFlags(20);
      this.background.setPositionWithPadX(this.toFixedX(0), this.toFixedY(0), -5);
      this.background.setPinned(true);
      this.addChild(this.background);
   }

   /**
    * Deselects the previously stored item, then shows the current item's highlight icon with a white
    * (0xFFFFFF) label. Requires addLinks to have built the menu.
    */
   public final void onSelectionMoved(boolean instant) {
      if(this.selectedScroll != -1) {
         this.menuItems[this.selectedScroll].unhighlight();
      }

      this.selectedScroll = this.menu.currentIndex;
      IconLabelItem item = this.menuItems[this.selectedScroll];
      item.plainIcon.setVisible(false);
      item.highlightIcon.setVisible(true);
      item.label.setColor(16777215);
   }

   public final void resume() {
   }

   /**
    * Always returns AVATAR_SIZE, which is 60.
    */
   static int getAvatarSize() {
      return AVATAR_SIZE;
   }

}
