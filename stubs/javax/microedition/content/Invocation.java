// Stand-in for the content-handler API (JSR-211): one request (URL, type, action, arguments).
package javax.microedition.content;

/**
 * Plain request holder; unlike the JSR-211 class it has no data, credentials or findType methods.
 */
public final class Invocation {
    private String url, type, id, action;
    private String[] args = new String[0];
    private boolean responseRequired;
    int status = 1; // INIT

    public Invocation() {
    }

    public Invocation(String url, String type) {
        this.url = url;
        this.type = type;
    }

    public String getURL() { return url; }
    public void setURL(String url) { this.url = url; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getID() { return id; }
    public void setID(String id) { this.id = id; }
    public String getAction() { return action; }
    public void setAction(String action) { this.action = action; }
    public String[] getArgs() { return args; }
    public void setArgs(String[] args) { this.args = args == null ? new String[0] : args; }
    public boolean getResponseRequired() { return responseRequired; }
    public void setResponseRequired(boolean required) { responseRequired = required; }
    public int getStatus() { return status; }

    /** No other application stands behind a request here. */
    public String getInvokingAppName() { return null; }
}
