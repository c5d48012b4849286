package unnamed;

/**
 * A background request for getting a user's profile.  
 */
public final class UserProfileRequest extends ApiRequest {

    /**
     * User id for the user profile obtained.
     */
    private String userId = null;
    
    /**
     * The profile parsed from the response, or null.
     */
    public UserProfile profile;

    /**
     * Creates a request for the given user's profile.
     * @param cb the callback handler for the result.
     */
    public UserProfileRequest(ContactEntry credentials, String userId, CallbackHandler cb) {
        super(credentials, cb);
        this.userId = userId;
    }

    /**
     * Requests the user's profile and parses the response.
     */
    public final void execute() {

        // Build the address for this user.
        String address = TextUtils.replaceFirst(
                "http://api.myspace.com/v1/users/%s/profile", "%s", userId);

        // Make the request.
        XmlNode xml = postXml("GET", address +
                "?dateFormat=gmt&timeZone=0&culture=" + LocaleInfo.getLocale(),
                null);
        // Only a response whose root element is "user" is parsed. The query asks for GMT dates,
        // time zone 0 and the device locale.
        if (xml != null && xml.getName().equals("user")) {
            profile = (UserProfile)FeedParser.
                getInstance().parseFeed(1, xml);
            // resultCode becomes 0 only when parsing yields a profile. Otherwise it keeps its
            // earlier value.
            if (profile != null) {
                this.resultCode = 0;
            }
        }
    }
}
