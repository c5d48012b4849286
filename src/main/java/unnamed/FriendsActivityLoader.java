package unnamed;

/**
 * Reads the friends' activities of a user (an Atom feed) and hands each entry it knows to the
 * listener.
 */
public final class FriendsActivityLoader extends ApiRequest {
    private static final String URL = CommentsFetchTask.URL.substring(0, CommentsFetchTask.URL.lastIndexOf('/') + 1) + "friends/activities";
    private String userId;
    private CallbackHandler listener;

    public FriendsActivityLoader(ContactEntry credentials, String userId, CallbackHandler listener) {
        super(credentials, listener);
        this.userId = userId;
        this.listener = listener;
    }

    /**
     * resultCode becomes 0 only if the root is a feed; entries with an unknown category are
     * skipped.
     */
    public final void execute() {
        XmlNode feed = postXml("GET", TextUtils.replaceFirst(URL, "%s", userId) + "?dateFormat=gmt&timeZone=0&culture=" + LocaleInfo.getLocale(), null);
        if (feed != null && feed.getName().equals("feed")) {
            for (int i = 0; i < feed.getChildCount(); i++) {
                XmlNode node = feed.getChildAt(i);
                FeedItem item;
                if (node.getName().equalsIgnoreCase("entry") && (item = (FeedItem) FeedParser.getInstance().parseFeed(3, node)) != null) {
                    listener.onFeedItem(item);
                }
            }
            resultCode = 0;
        }
    }
}
