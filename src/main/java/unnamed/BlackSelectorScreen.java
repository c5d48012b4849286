/*
 * Feed item screen whose content is a single speech bubble. For kind 1 items, the first comment
 * string becomes the bubble title, the item title becomes its subtitle, and the second comment
 * string picks the header mood icon.
 */
package unnamed;

/**
 * Feed item screen that shows the item's values in a speech bubble.
 */
public final class BlackSelectorScreen extends FriendScreen
{
	private String statusText;
	private String moodName;
	private String moodIconPath;
	private TwoLineHeader speechBubble;

	public BlackSelectorScreen(FeedItem feedItem, BackHandler context, Resettable actions, BaseScreen screen)
	{
		super(feedItem, context, actions, screen);
		statusText = "";
		moodName = "";
		moodIconPath = "";
		setViewport(screen.width, 257);

		// Only kind 1 items fill these texts; other kinds keep the empty defaults set above.
		if (feedItem.kind == 1)
		{
			StringList list;
			if ((list = feedItem.comments) != null && list.items.size() > 0)
			{
				statusText = list.get(0);
				moodIconPath = MoodIcons.getMoodIcon(list.get(1));
			}

			if (feedItem.getTitle() != null)
			{
				moodName = feedItem.getTitle();
			}
		}

		setSelectorStyle("BlackSelector");
	}

	public final void onLayoutComplete2()
	{
		setBackground(ImageAssets.backgroundNotes);
	}

	public final void updateContent()
	{
		setHeaderIcon(moodIconPath);

		speechBubble = new TwoLineHeader(super.owner, 129, "SpeechBubble", "SpeechBubbleSelector");
		speechBubble.setPosition(toFixedX(17), toFixedY(super.headerY));
		speechBubble.setTitle(statusText);
		speechBubble.setSubtitle(moodName);
		addToContent(speechBubble);
		
		// The footer threshold sits 15 units above the bubble's bottom edge, so headerY 40 and
		// bubble height 100 give 125.
		super.footerThreshold = super.headerY + speechBubble.getHeight() - 15;
		
		if (canScrollDown())
		{
			setState(2);
		}
	}

	final void applyLayout(boolean focusContent, boolean resetMenuPosition)
	{
		// The subtitle is shown only while the content has focus.
		speechBubble.setSubtitleEnabled(focusContent);
	}

	/**
	 * Every key is classified as 0.
	 */
	final int classifyKey(KeyStateTracker keyStateTracker)
	{
		return 0;
	}
}
