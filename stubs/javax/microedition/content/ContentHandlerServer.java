// Stand-in for the content-handler API (JSR-211): the handler's side, which takes requests.
package javax.microedition.content;

public interface ContentHandlerServer {
    Invocation getRequest(boolean wait);

    boolean finish(Invocation invocation, int status);

    void setListener(RequestListener listener);
}
