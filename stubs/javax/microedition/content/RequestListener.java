// Stand-in for the content-handler API (JSR-211): told when a request for the handler arrives.
package javax.microedition.content;

public interface RequestListener {
    void invocationRequestNotify(ContentHandlerServer handler);
}
