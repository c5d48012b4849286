package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Editable only while its own flag is set and some ancestor ScreenLayer is activated.
 */
public final class ActiveItem extends T9TextField
{

    private boolean editable;

    public ActiveItem(BaseScreen basescreen, BitmapFont bitmapfont, int i)
    {
        super(basescreen, bitmapfont, i);
        editable = false;
    }

    public final void setEditable(boolean flag)
    {
        editable = flag;
        super.setEditable(editable && hasActivatedParent());
    }

    public final void paint(Graphics g)
    {
        // Re-checked on every paint, because activation can change without setEditable() being
        // called.
        super.setEditable(editable && hasActivatedParent());
        super.paint(g);
    }

    private boolean hasActivatedParent()
    {
        // Walks the whole parent chain up to the root.
        for(LayoutNode node = parent; node != null; node = node.parent)
            if((node instanceof ScreenLayer) && ((ScreenLayer)node).activated)
                return true;

        return false;
    }
}
