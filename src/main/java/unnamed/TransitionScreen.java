/*
 * Runs a step sequence after a layout change: the next paint switches to the Canvas, the following
 * paint marks the scene finished, and the update after that shows the item page once.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Scene that switches to the Canvas after a layout change
 * and then shows the item page when it is hidden.
 */
public final class TransitionScreen extends BaseScene
{
	private boolean finished;
	private int step;

	public TransitionScreen(BaseScreen screen, GameItem gameItem)
	{
		super(screen, gameItem);
		finished = false;
		step = 0;
	}

	public final void onLayoutChanged()
	{
		step = 1;
	}

	public final void paint(Graphics g)
	{
		super.paint(g);
		
		switch (step)
		{
		case 1:
			BaseScene.switchToCanvas();
			step = 2;
			break;
			
		case 2:
			finished = true;
			break;
		}
	}

	public final void update()
	{
		if (finished)
		{
			IdleItemPageController.getInstance().showItemPage();
			// Cleared so the item page is shown only once per layout change.
			finished = false;
		}
		
		super.update();
	}

	public final void buildLayout()
	{
		active = true;
	}

	protected final void onStateChanged(int state)
	{
	}

	public final void handleKey(KeyStateTracker keyStateTracker)
	{
	}

	protected final void visit(CommandDispatcher commandDispatcher)
	{
	}

	public final void onSelect(CommandDispatcher commandDispatcher, int value)
	{
	}
}
