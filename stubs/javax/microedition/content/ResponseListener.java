// Stand-in for the content-handler API (JSR-211): told when a response to an invocation arrives.
package javax.microedition.content;

public interface ResponseListener {
    void invocationResponseNotify(Registry handler);
}
