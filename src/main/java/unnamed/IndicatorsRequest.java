/*
 * Fetches a user's indicators with a GET for XML. It parses the "indicators" child of a "user"
 * root with feed type 2 into a MailCountSettings, and sets resultCode to 0 only when that parse
 * gives a result.
 */
package unnamed;

public final class IndicatorsRequest extends ApiRequest
{
    private String userId;
    public MailCountSettings indicators;

    public IndicatorsRequest(ContactEntry credentials, String id, CallbackHandler cb)
    {
        super(credentials, cb);
        this.userId = null;
        this.indicators = null;
        this.userId = id;
    }

    public final void execute()
    {
        XmlNode node;
        // A missing reply or a different root leaves indicators null and resultCode unchanged.
        if ((node = postXml("GET", new StringBuffer().append(TextUtils.replaceFirst("http://api.myspace.com/v1/users/%s/indicators", "%s", this.userId)).append("?format=xml").toString(), null)) != null && node.getName().equals("user"))
        {
            node = node.getChild("indicators");
            this.indicators = (MailCountSettings)FeedParser.getInstance().parseFeed(2, node);
            if (this.indicators != null)
            {
                this.resultCode = 0;
            }
        }
    }
}
