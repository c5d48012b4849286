/*
 * Shows a feed item's first comment in a speech bubble. The constructor keeps that text as the
 * title only for kind 3 items whose comment list is non-empty. updateContent builds the bubble
 * header, passes the title through TextUtils.stripCdata and derives footerThreshold. applyLayout
 * toggles the bubble subtitle, so updateContent must run before it.
 */
package unnamed;

/**
 * Speech bubble screen using the "BlueSelector" style,
 * showing the first comment's text when the feed item has comments.
 */
public final class BlueSelectorMenu extends FriendScreen {

    private String title = "";
    private TwoLineHeader bubble;

    public BlueSelectorMenu(FeedItem feedItem, BackHandler backHandler, Resettable setPanel, BaseScreen screen) {
        super(feedItem, backHandler, setPanel, screen);
        setViewport(screen.width, 0xF8);

        if (feedItem.kind == 3) {
            StringList comments = feedItem.comments;
            if (comments != null && comments.items.size() > 0) {
                title = comments.get(0);
            }
        }

        setSelectorStyle("BlueSelector");
    }

    public final void onLayoutComplete2() {
        setBackground(ImageAssets.backgroundGrey);
    }

    final void updateContent() {
        setHeaderImage(ImageAssets.talkBubble, -11, -15, 12);

        bubble = new TwoLineHeader(owner, 129, "SpeechBubbleNoTitle", "SpeechBubbleSelector", false);
        bubble.setPosition(toFixedX(17), toFixedY(headerY));
        bubble.setTitle(TextUtils.stripCdata(title));

        addToContent(bubble);
        // The threshold sits 15 pixels above the bubble's bottom edge: headerY 40 and height 100
        // give 125.
        footerThreshold = headerY + bubble.getHeight() - 15;

        if (canScrollDown()) {
            setState(2);
        }
    }

    final void applyLayout(boolean focusContent, boolean resetMenuPosition) {
        bubble.setSubtitleEnabled(focusContent);
    }

    final int classifyKey(KeyStateTracker keyStateTracker) {
        return 0;
    }
}
