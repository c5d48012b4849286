/*
 * Builds a focusable button from a stretchable background sprite under a one-line scrolling label.
 * Its width is the label width plus 16 pixels, clamped to the given minimum and maximum. Focus
 * changes move it between states 0 and 1, which swap the background between the selected and
 * unselected templates. Activation is forwarded to the IntListener, and key events are never
 * consumed.
 */
package unnamed;

public class ButtonWidget extends MenuItem
{

    public StretchBitmapSprite background;
    private ScrollingLabel label;    
    /**
     * Smallest and largest allowed width in pixels, from the constructor's i and j.
     */
    private int min;
    private int max;
    private IntListener listener;
    /**
     * 0 shows the unselected template, 1 the selected one, and 2 the selected one with label
     * border style 256.
     */
    private int state;

    private String selectedTemplate;
    private String unselectedTemplate;
    
    public ButtonWidget(BaseScreen basescreen, String s, int i, int j, IntListener act)
    {
        super(basescreen);
    	selectedTemplate = "ButtonSelected";
    	unselectedTemplate = "ButtonUnselected";        
        this.state = 0;
        this.min = i;
        this.max = j;
        this.listener = act;
        int prefWidth;
        label = new ScrollingLabel(basescreen, s, TextStyles.boldSmallFont, 0x515151);
        label.setMaxLines(1);
        label.setScrollMode(1);
        // The clip width is 16 pixels less than the maximum, matching the 16 pixels added to the
        // text width below.
        label.setClipWidth(j - 16);
        background = new StretchBitmapSprite(basescreen, ResourceRegistry.getResource(unselectedTemplate));
        // Example: min 80, max 200; a text width of 50 gives 66, raised to 80, and a width of 250
        // gives 266, cut to 200.
        if((prefWidth = label.getTextWidth() + 16) < i)
            prefWidth = i;
        else
        if(prefWidth > j)
            prefWidth = j;
        // The background height comes from its template's tile layout, or 0 if no template was
        // found.
        background.setSize(prefWidth, background.template == null ? 0 : background.template.tileLayout.height);
        setSize(prefWidth, background.height);
        addChild(background);
        addChild(label);
        setText(Localization.getString(81));
    }
    
    public final void setLabel(String s) {
    	label.setText(s);
    }

    public final void setLabelBlack() {
        label.setColor(0x000000);
    }
    
    void setState(int i)
    {
        // Returning early avoids reloading the same template when the state is unchanged.
        if(i == state) {
        	return;
        }
        switch(i)
        {
        case 0: // '\0'
            background.setTemplate(ResourceRegistry.getResource(unselectedTemplate));
            label.setBorderStyle(0, 0);
            break;
        case 1: // '\001'
            background.setTemplate(ResourceRegistry.getResource(selectedTemplate));
            label.setBorderStyle(0, 0);
            break;
        case 2: // '\002'
            background.setTemplate(ResourceRegistry.getResource(selectedTemplate));
            label.setBorderStyle(0, 256);
            break;
        // Unknown values leave the visuals unchanged but are still stored as the state.
        default:
            break;
        }
        state = i;
    }


    public final void setFocused(boolean flag)
    {
        // Focus only ever selects states 0 and 1; state 2 is reachable only through a direct
        // setState call.
        setState(flag ? 1 : 0);
        super.setFocused(flag);
    }

    public final boolean isFocusable()
    {
        return true;
    }

    public final boolean handleKey(KeyStateTracker keystatetracker)
    {
        // Returning false leaves every key to other handlers.
        return false;
    }

    public final void onActivated()
    {
        // With no listener, activation does nothing.
        if(listener != null)
            listener.onItemSelected(this);
    }
}
