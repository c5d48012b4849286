/*
 * Logs a user in by posting an XML body with the escaped username and password, then reads the
 * token, token secret and user id from the loginresult reply. execute sets resultCode and, on
 * success, also copies the token pair onto the credentials given to the constructor. The getters
 * return null, or 0 for the expiry, until execute has finished with result 0.
 */
package unnamed;

public final class LoginTask extends ApiRequest
{
    /**
     * Lifetime the client assumes for a token; the reply is not read for an expiry.
     */
    private static int  tokenLifetimeSeconds = 86400; /* 24 hours */
    private String           username = null;
    private String           password = null;
    private String           userId = null;
    private String           token = null;
    private String           tokenSecret = null;
    private int              tokenExpiry = 0;

    public LoginTask(ContactEntry credentials, String uname, String pass,
                     CallbackHandler callback)
    {
        super(credentials, callback);
        this.username = uname;
        // An empty password is sent as a single space.
        this.password = pass.length() > 0 ? pass : " ";
    }

    public final void execute()
    {
        XmlNode roaResp;
        // A null reply or a root element other than loginresult sets code 8.
        if ((roaResp = this.postXml("POST", "https://roa.myspace.com/roa/09/messaging/login?format=xml",
                "<login xmlns=\"http://myspace.com/roa/login/0.9\" " +
                        "xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">" +
                        " <password>" + escapeXml(this.password) + "</password>" +
                        "<username>" + escapeXml(this.username) + "</username>" + 
                    "</login>"
            )) != null && roaResp.getName().equals("loginresult"))
        {
            // Check for the error condition
            XmlNode errorNode = roaResp.getChild("error");
            // A non-empty error element ends the login with code 200 and leaves every token field
            // null.
            if (errorNode != null && errorNode.getText().length() > 0)
            {
                this.resultCode = 200;
                return;
            }
    
            // Parse the results
            if (roaResp.getChild("token") != null && roaResp.getChild("tokenSecret") != null && roaResp.getChild("userId") != null)
            {
                // Reached only when all three children exist; otherwise resultCode is left as it
                // was.
                this.token       = roaResp.getChild("token").getText();
                this.tokenSecret = roaResp.getChild("tokenSecret").getText();
                this.userId      = roaResp.getChild("userId").getText();
                // Expiry in whole epoch seconds: at 1,000,000 seconds now it becomes 1,086,400,
                // one lifetime later.
                this.tokenExpiry = (int)(System.currentTimeMillis() / 1000) + LoginTask.tokenLifetimeSeconds;
                // Also stores the tokens on the credentials, so later signed requests can use them.
                super.credentials.token = this.token;
                super.credentials.tokenSecret = this.tokenSecret;
                this.resultCode = 0;
            }
        }
        else this.resultCode = 8;
    }

    // Escapes XML markup characters so user input stays element text
    private static String escapeXml(String text)
    {
        // Null passes through unchanged; for example a<b&c becomes a&lt;b&amp;c, so the value
        // cannot open or close an element.
        if (text == null)
            return null;
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < text.length(); i++)
        {
            char ch = text.charAt(i);
            switch (ch)
            {
                case '&':  out.append("&amp;");  break;
                case '<':  out.append("&lt;");   break;
                case '>':  out.append("&gt;");   break;
                case '"':  out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default:   out.append(ch);       break;
            }
        }
        return out.toString();
    }

    public final String getUserId()
    {
        return this.userId;
    }

    public final String getToken()
    {
        return this.token;
    }

    public final String getTokenSecret()
    {
        return this.tokenSecret;
    }

    /**
     * Zero until a successful execute.
     */
    public final int getTokenExpiry()
    {
        return this.tokenExpiry;
    }    
}
