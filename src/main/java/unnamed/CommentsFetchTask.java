/*
 * Fetches one user's comments as XML by calling postXml with method GET on the comments URL, with
 * the user id in place of %s. The query asks for GMT dates and the current locale. Each child
 * element of the comments node is parsed through FeedParser and handed to the listener, one at a
 * time and in document order. resultCode becomes 0 only when the root element is user and it has a
 * comments child.
 */
package unnamed;

public final class CommentsFetchTask extends ApiRequest {

  static final String URL = "http://api.myspace.com/v1/users/%s/comments";
  private String userId = null;
  private CallbackHandler listener;

  public CommentsFetchTask(ContactEntry credentials, String userId, CallbackHandler listener) {
    super(credentials, listener);
    this.listener = listener;
    this.userId = userId;
  }

  public final void execute() {
    String url = TextUtils.replaceFirst(URL, "%s", userId);
    XmlNode response;
    XmlNode comments;
    if ((response = postXml("GET", url + "?format=xml&dateFormat=gmt&timeZone=0&culture=" + LocaleInfo.getLocale(), null)) != null
        && response.getName().equals("user") && (comments = response.getChild("comments")) != null) {
      int count = comments.getChildCount();
      for (int i = 0; i < count; i++) {
        XmlNode node;
        // Children not named comment (case ignored) are skipped, and with no listener nothing is
        // parsed at all.
        if ((node = comments.getChildAt(i)).getName().equalsIgnoreCase("comment") && listener != null) {
          listener.onFeedItem((FeedItem) FeedParser.getInstance().parseFeed(4, node));
        }
      }
      resultCode = 0;
    }

  }

}
