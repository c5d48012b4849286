/*
 * Text entry menu item combining an in-place ActiveItem editor over a stretch background with a
 * native full-screen TextBox that has OK and Cancel. In hint mode the starting text is shown
 * unmasked as a placeholder, and getText() returns "". After onSelect() marks a request,
 * onActivated() makes the TextBox current. OK copies its text into the editor, Cancel empties it,
 * and both bring the MIDlet back with maximize(). While the TextBox is on screen, handleKey()
 * passes every key on.
 */
package unnamed;

import com.sonyericsson.ms.MsMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class TextInputField extends MenuItem
    implements CommandHandler, MessageListener
{

    private StretchBitmapSprite background;
    private ActiveItem editor;
    private boolean focused;
    private boolean showingPlaceholder;
    private char maskChar;
    private String initialText;
    private TextBox textBox;
    /**
     * Set when the TextBox is shown; cleared by OK or Cancel, or by the first key after the
     * display has moved away from the box.
     */
    public boolean textBoxActive;
	/**
	 * Set only by onSelect(); this class never clears it, so each later activation opens the box
	 * again.
	 */
	private boolean textBoxRequested;
    private int lineCount;
    private int padding;
    private CommandDispatcher commands;

    public TextInputField(BaseScreen basescreen, int i, String s, int j, BitmapFont bitmapfont, byte marker)
    {
        this(basescreen, i, s, j, bitmapfont);
    }
        
    private TextInputField(BaseScreen basescreen, int i, String s, int j, BitmapFont bitmapfont)
    {
        super(basescreen);
        initialText = "";
        textBox = null;
        textBoxActive = false;
        textBoxRequested = false;
        lineCount = 1;
        padding = 10;
        maskChar = '\0';
        background = new StretchBitmapSprite(basescreen, ResourceRegistry.getResource("TextInputInactive"));
        background.setSize(i, 41);
        editor = new ActiveItem(basescreen, bitmapfont, i - 12);
        editor.setKeyLayoutByLocale(Localization.getLocale());
        editor.setText(s);
        // The constructor text becomes the placeholder: it is shown without a mask and getText()
        // reports "".
        setHintMode(true);
        editor.setInputMode();
        editor.requestLayout();
        editor.setCaretColor(41727);
        editor.setWideCaret();
        editor.setSelectColors(11651045);
        editor.setMaxLength(j);
        setFocused(false);
        // The height is the font height plus 10 pixels of padding.
        setSize(i << 8, editor.getFont().getHeight() + 10);
        addChild(background);
        addChild(editor);
        // The native box holds up to 255 characters.
        textBox = new TextBox(s, null, 255, TextField.ANY);
        // Not deferred, so OK and Cancel are handled inside the LCDUI command callback.
        commands = new CommandDispatcher(textBox, false);
        // Ids 0 (OK) and 1 (Cancel) are the cases handled in onSelect(CommandDispatcher, int).
        commands.addCommand(0, Localization.getString(79), Command.OK, 0, this);
        commands.addCommand(1, Localization.getString(70), Command.CANCEL, 1, this);
    }

    public final boolean handleKey(KeyStateTracker keystatetracker)
    {

        if(textBoxActive)
        {
            // While the native box is current, keys belong to it and are not handled here.
            if(MsMIDlet.getInstance().display.getCurrent().equals(textBox))
                return false;
            textBoxActive = false;
        }
        
        // Presses for masks 8 and 4 are always left to other handlers, even when focused.
        if (keystatetracker.wasPressed(8) || keystatetracker.wasPressed(4)) {
        	return false;
        }

        if (focused) {
        	
	        // The first key in the masked range ends hint mode, applying any mask before the
	        // editor handles that key.
	        if(showingPlaceholder && keystatetracker.getActiveMask() >= 512 && keystatetracker.getActiveMask() <= 0x40000)
	        setHintMode(false);	
	        
	        return editor.handleKey(keystatetracker);
        }
        return false;
       
    }

    public final String getText()
    {
        return showingPlaceholder ? "" : editor.getText();
    }

    private void setHintMode(boolean flag)
    {
        showingPlaceholder = flag;
        if(flag)
        {
        	// The placeholder is never masked, and the box is emptied so it does not open holding
        	// placeholder text.
        	editor.setEcho('\0');
	        if(textBox != null)
	            textBox.setString("");
        }
        else
            editor.setEcho(maskChar);
    }

    public final void setInputText(String s)
    {
        setHintMode(false);
        editor.setText(s);
        // Example: font height 16 with one line gives an editor 16 high, the item 26 and the
        // background 39.
        int i = editor.getFont().getHeight() * lineCount;
        setSize(width, i + padding);
        editor.setSize(editor.getWidth(), i);
        background.setSize(background.width, i + 23);
        if(textBox != null)
            textBox.setString(s);
    }

    public final boolean isFocusable()
    {
        return true;
    }

    public final void setFocused(boolean flag)
    {
        super.setFocused(flag);
        background.setTemplate(ResourceRegistry.getResource(flag ? "TextInputActive" : "TextInputInactive"));
        // The editor can be edited only while focused; ActiveItem also requires an activated
        // ScreenLayer above it.
        editor.setEditable(flag);
        focused = flag;
    }

    /**
     * EMAILADDR and ANY change only the native constraints and keep any mask.
     */
    public final void setInputMode(int constraints)
    {
        switch(constraints)
        {
        case TextField.EMAILADDR:
            if(textBox != null)
                textBox.setConstraints(TextField.EMAILADDR);
            break;

        case TextField.ANY:
            if(textBox != null)
                textBox.setConstraints(TextField.ANY);
            break;

        case TextField.PASSWORD:
            maskChar = '*';
            // The mask is applied now only if real text is showing; otherwise setHintMode(false)
            // applies it later.
            if(!showingPlaceholder)
                editor.setEcho('*');
            if(textBox != null)
                textBox.setConstraints(TextField.PASSWORD);
            break;

        // Any other constraint drops the mask and puts the native box back on ANY.
        default:
            maskChar = '\0';
            editor.setEcho('\0');
            if(textBox != null)
                textBox.setConstraints(TextField.ANY);
            break;
        }
    }

    public final void setTitle(String s)
    {
        if(textBox != null)
            textBox.setTitle(s);
    }

    public final void onSelect(CommandDispatcher commanddispatcher, int i)
    {
        if(commanddispatcher == commands)
        {
            if(textBox == null)
                return;
            // Both OK and Cancel bring the MIDlet back before the result is applied.
            MsMIDlet.getInstance().maximize();
            textBoxActive = false;
            switch(i)
            {
            default:
                break;

            case 0:
                setHintMode(false);
                // OK ends hint mode even if the box text is empty, so getText() then returns the
                // editor text.
                editor.setText(textBox.getString());
                break;

            case 1:
                // Cancel leaves the placeholder shown if it was.
                setHintMode(showingPlaceholder);
                textBox.setString("");
                break;
            }
        } else {
            // Commands from any other dispatcher go to the base MenuItem handling.
            super.onSelect(commanddispatcher, i);
        }
    }

    public final void onSelect()
    {
        textBoxRequested = true;
        setText(Localization.getString(72));
    }

    /**
     * Text equal to initialText (or the placeholder) opens the box empty; any other text is prefilled.
     */
    protected final void onActivated()
    {
        if(textBoxRequested) {
	        textBoxActive = true;
	        if(getText().equals(initialText))
	            textBox.setString("");
	        else
	            textBox.setString(editor.getText());
	        // From here until the box stops being current, handleKey() returns false.
	        MsMIDlet.getInstance().display.setCurrent(textBox);            
        }
        
    }

}
