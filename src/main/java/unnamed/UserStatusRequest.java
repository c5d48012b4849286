package unnamed;

/**
 * A background request for getting a user's status.  
 */
public final class UserStatusRequest extends ApiRequest {

    /**
     * User id for the user status obtained.
     */
    private String userId = null;
    
    /**
     * The status parsed from the response, or null.
     */
    public MoodData status = null;

    /**
     * Creates a request for the given user's status.
     * @param cb the callback handler for the result.
     */
    public UserStatusRequest(ContactEntry credentials, String userId,
            CallbackHandler cb) {
        super(credentials, cb);
        this.userId = userId;
    }

    /**
     * Requests the user's status and parses the response.
     */
    public final void execute() {

        // Build the address for this user.
        String address = TextUtils.replaceFirst(
                "http://api.myspace.com/v1/users/%s/status", "%s", userId);
        // Make the request.
        XmlNode xml = postXml("GET", address +
                "?format=xml&dateFormat=gmt&timeZone=0&culture=" + LocaleInfo.getLocale(),
                null);
        // Only a response whose root element is "user" is parsed. The query asks for XML format,
        // GMT dates, time zone 0 and the device locale.
        if (xml != null && xml.getName().equals("user")) {
            status = (MoodData)FeedParser.getInstance().
                    parseFeed(0, xml);
            // resultCode becomes 0 only when parsing yields a status. Otherwise it keeps its
            // earlier value.
            if (status != null) {
                this.resultCode = 0;
            }
        }
    }
}
