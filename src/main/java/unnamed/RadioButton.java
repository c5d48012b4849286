/*
 * A focusable menu row showing a background sprite, a check sprite and a scrolling text label. The
 * check is visible only while the row has focus. Activating the row reports the button to its
 * IntListener.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class RadioButton extends MenuItem {
    
    private boolean checked = false;
    /**
     * Both fonts are the same object, so focus swaps the font without changing how the label
     * looks.
     */
    private static final BitmapFont uncheckedFont = TextStyles.plainSmallFont;
    private static final BitmapFont checkedFont   = TextStyles.plainSmallFont;

    /**
     * Loaded once when the class initializes and shared by every button.
     */
    private static final Image backgroundImage = UrlResource.loadImage("/radio_button_bg.png");
    private static final Image checkImage      = UrlResource.loadImage("/radio_button_check.png");
    private ScrollingLabel label;
    private BitmapSprite background;
    private BitmapSprite check;
    
    private IntListener listener;    

    /**
     * The byte argument is ignored.
     */
    public RadioButton(BaseScreen p0, String label, int color, IntListener listener, byte unused) {
        this(p0, label, color, listener);
    }
    
    private RadioButton(BaseScreen p0, String label, int color, IntListener listener) {
        super(p0);
        
        this.listener = listener;
        // 240 wide and 20 taller than the font.
        this.setSize(240, uncheckedFont.getHeight() + 20);
        this.label = new ScrollingLabel(this.owner, label, uncheckedFont, color);

        this.background = new BitmapSprite(this.owner, backgroundImage);
        this.check = new BitmapSprite(this.owner, checkImage);
        this.check.setVisible(false);
        
        background.setFlags(6);
        // Positions are passed shifted left by 8 bits. The background sits at x -100, the check is
        // centred on it and the label starts 6 past its right edge; with a 20-wide background, the
        // check is at -90 and the label at -74.
        background.setPosition(-100 << 8, 0);

        check.setFlags(3);
        check.setPosition(((-100 + (background.getWidth()/2))<<8), 0);
        
        this.label.setFlags(6);
        this.label.setPosition(((-100 + background.getWidth() + 6)<<8), 0);
        
        addChild(this.label);
        addChild(this.background);
        addChild(this.check);
        
        this.setText(Localization.getString(81));        
    }

    public final boolean handleKey(KeyStateTracker keys) {
        // Returns false so no key is consumed here.
        return false;
    }

    public final boolean isFocusable() {
        return true;
    }

    public final void setFocused(boolean focused) {
        super.setFocused(focused);
        
        this.label.setFont(focused?checkedFont:uncheckedFont);
        // The checked state follows focus: gaining focus checks the button and losing it unchecks
        // it.
        this.setChecked(focused);
    }

    private void setChecked(final boolean checked) {
        this.checked = checked;
        this.check.setVisible(this.checked);
    }

    public final void onActivated() {
        // With no listener, activation does nothing.
        if (this.listener != null)
            this.listener.onItemSelected(this);
    }
    
}
