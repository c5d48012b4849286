/*
 * Menu item that wraps a ScrollingLabel and takes its size from the laid-out text. When activated
 * it calls the IntListener if one was given. Otherwise it tries to open the label's first item
 * value as a URL through MsMIDlet and quits when openUrl returns true. Focus selects the first
 * label item or clears the selection, and the item is focusable only while the label has items or
 * hasContent is set.
 */
package unnamed;

import com.sonyericsson.ms.MsMIDlet;

public class TextItem extends MenuItem {
    private IntListener selectListener;

    public ScrollingLabel textBox;
    public boolean hasContent = false;

    /**
     * Wraps at 160 with 15 horizontal and 6 vertical padding; the listener is stored after the
     * shared constructor, which must run first.
     */
    public TextItem(BaseScreen owner, String title, BitmapFont font1, BitmapFont font2, IntListener listener) {
        this(owner, title, font1, font2, 160, 15, 6);
        this.selectListener = listener;
    }

    public TextItem(BaseScreen owner, String title, BitmapFont font1, BitmapFont font2, int offset, int width) {
        this(owner, title, font1, font2, width, 40, 12);
        textBox.setFlags(6);
        // The shift applies to the sum, because + binds tighter than <<: (left + offset)
        // << 8, matching the << 8 position scaling.
        textBox.setPosition(owner.left + offset << 8, 0);
    }

    /**
     * The item is as wide as wrapWidth plus paddingX on each side, so 160 and 15 give 190. The
     * text is laid out first so that getTextHeight reflects the wrapped height.
     */
    private TextItem(BaseScreen owner, String title, BitmapFont font1, BitmapFont font2, int wrapWidth, int paddingX, int paddingY) {
        super(owner);

        this.textBox = new ScrollingLabel(owner, title, font1, font2, 0);
        this.textBox.setScrollMode(2);
        this.addChild(textBox);

        textBox.setClipWidth(wrapWidth);
        textBox.forceLayout();

        setSize(wrapWidth + (paddingX << 1), textBox.getTextHeight() + paddingY);

        // A text already set is kept. Otherwise localized string 81 is used when the label holds
        // items, and null when it holds none.
        setText(text == null ? textBox.getItemCount() > 0 ? Localization.getString(81) : null : text);
    }

    public final void setTextColor(int color) {
        textBox.setColor(color);
    }

    public final boolean handleKey(KeyStateTracker state) {
        return false;
    }

    public final boolean isFocusable() {
        return textBox.getItemCount() > 0 || hasContent;
    }

    public final void setFocused(boolean focused) {
        super.setFocused(focused);
        if (focused) {
            textBox.selectFirst();
        } else {
            textBox.clearSelection();
        }
    }

    public final void setTextFlags(int flags) {
        textBox.setFlags(flags);
    }

    /**
     * Applies the constructor's rule again so the item text follows the new label contents.
     */
    public final void setLabel(String text) {
        textBox.setText(text);
        setText(this.text == null ? textBox.getItemCount() > 0 ? Localization.getString(81) : null : this.text);
    }

    protected final void onActivated() {
        if (selectListener != null) {
            selectListener.onItemSelected(this);
            return;
        }
        if (textBox.getItemCount() > 0) {
            // Any Throwable from opening the URL is swallowed, leaving the item on screen.
            try {
                String uri = textBox.getItemValue(0);
                if (MsMIDlet.getInstance().openUrl(uri)) {
                    MsMIDlet.getInstance().quit();
                }
            } catch (Throwable ignored) {
            }
        }
    }
}
