package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The background sits at -85, -91 pixels in fixed point. avatar is not added as a child here;
 * FriendScreen loads the avatar into it.
 */
public final class ProfileHeader extends ComponentGroup {
   boolean highlighted;    // Labels are in scrolling mode
   BitmapSprite thumbnail;
   ScrollingLabel titleText;     // Main title text label (scrolling)
   ScrollingLabel timeLabel;  // Sub-title text label (e.g., time)
   BitmapSprite avatar;       // Image the avatar is loaded into
   private BitmapSprite background;
   BitmapSprite highlight;
   private boolean highlightEnabled;
   // Text and label configuration
   String title;
   int baseX; // Horizontal offset for the labels
   int extraLabelWidth;   // Extra width added to the labels
   int titleWidth;
   private int timeWidth;
   int fixedTitleWidth;   // Used instead of the computed title width when positive
   int fixedTimeWidth;    // Used instead of the computed time width when positive

   /**
    * Initializes the header group by adding a base border image.
    *
    * @param baseScreen The screen context this header belongs to
    */
   public ProfileHeader(BaseScreen baseScreen) {
      super(baseScreen);
      this.highlightEnabled = true;

      this.background = new BitmapSprite(this.owner, ImageAssets.polaroid);
      this.background.setFlags(3);
      this.background.setPosition(-21760, -23296);
      this.addChild(this.background);
      this.avatar = new BitmapSprite(this.owner, ImageAssets.silhouette);

   }

   /**
    * Toggles visibility of the highlight overlay when highlighting is enabled.
    *
    * @param visible true to show highlight, false to hide
    */
   final void setHighlightVisible(boolean visible) {
      // When enabled, highlight must already be set by FriendScreen.buildLayout.
      if(!this.highlightEnabled) {
         return;
      }
      this.highlight.setVisible(visible);
   }

   /**
    * Adds an extra image at the given pixel position.
    *
    * @param baseposterBitmap the image to add
    * @param xOffset horizontal position in pixels
    * @param padding vertical position in pixels
    */
   final void setSubImage(Image baseposterBitmap, int xOffset, int padding) {
      BitmapSprite sprite = new BitmapSprite(this.owner, baseposterBitmap);
      sprite.setFlags(20);
      // Pixel offsets are shifted left by 8 into fixed point, so 10 pixels becomes 2560.
      sprite.setPositionWithPadX(xOffset << 8, padding << 8, 25);
      this.addChild(sprite);
   }

   /**
    * Computes the label widths and applies them to the labels.
    */
   final void updateLabelWidths() {
      // Overwrites any titleWidth set earlier. With baseX -11 and extraLabelWidth 10 the widths are 96
      // for the title and 94 for the time label. A positive fixed width replaces either value.
      if (this.titleText != null) {
         if (this.fixedTitleWidth > 0) {
            this.titleWidth = this.fixedTitleWidth;
         } else {
            this.titleWidth = 97 + this.baseX + this.extraLabelWidth;
         }
         this.titleText.setMarqueeWidth(this.titleWidth);
      }
      if (this.timeLabel != null) {
         if (this.fixedTimeWidth > 0) {
            this.timeWidth = this.fixedTimeWidth;
         } else {
            this.timeWidth = 95 + this.baseX + this.extraLabelWidth;
         }
         this.timeLabel.setMarqueeWidth(this.timeWidth);
      }
   }
}
