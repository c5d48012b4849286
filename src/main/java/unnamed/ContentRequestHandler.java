/*
 * Serves content-handler invocations. processRequests drains queued requests from the server
 * without blocking and passes each URL, type and argument list to the subclass's handleRequest.
 * When a response is required, the returned array becomes the response arguments, and then the
 * invocation is finished. invocationRequestNotify blocks on lock until processRequests has run
 * once with a non-null server, then starts a RequestProcessor for this handler. Listeners in the
 * public Vector are reached through notifyListeners.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.content.ContentHandlerServer;
import javax.microedition.content.Invocation;
import javax.microedition.content.RequestListener;

public abstract class ContentRequestHandler implements RequestListener {
    String name;
    ContentHandlerServer server;
    public Vector listeners;
    private Object lock;
    private boolean ready;

    ContentRequestHandler() {
        this.name = "";
        this.server = null;
        this.listeners = new Vector();
        this.lock = new Object();
        this.ready = false;
    }

    /**
     * Calls onResult on each listener in Vector order, and every element must be a ResultCallback.
     */
    protected final void notifyListeners(final int n, final String[] array) {
        for(int i = 0; i < this.listeners.size(); ++i) {
            ((ResultCallback)this.listeners.elementAt(i)).onResult(n, array);
        }
    }

    public final boolean processRequests() {
        synchronized(this.lock) {
            if(this.server == null) {
                return false;
            }
            boolean b = false;
            // getRequest(false) returns null when nothing is queued, so the loop ends once the
            // queue is empty instead of waiting.
            for(Invocation invocation = this.server.getRequest(false); invocation != null; invocation = this.server.getRequest(false)) {
                final String url = invocation.getURL();
                invocation.getAction();
                final String type = invocation.getType();
                final String[] args = invocation.getArgs();
                invocation.getInvokingAppName();
                int status = 5;
                try {
                    final String[] result = this.handleRequest(url, type, args);
                    invocation.getResponseRequired();
                    if(invocation.getResponseRequired()) {
                        invocation.setArgs(result);
                    }
                }
                catch(Throwable t) {
                    status = 7;
                }
                // An invocation is finished as OK (5) when the handler returned, as ERROR (7) when
                // it threw.
                this.server.finish(invocation, status);
                b = true;
            }
            // The first pass with a server flips ready and wakes threads parked in
            // invocationRequestNotify. A null server returns early and leaves them waiting.
            if(!this.ready) {
                this.ready = true;
                this.lock.notifyAll();
            }
            return b;
        }
    }

    public void invocationRequestNotify(final ContentHandlerServer server) {
        synchronized(this.lock) {
            while(!this.ready) {
                try {
                    this.lock.wait();
                }
                catch(InterruptedException ex) {}
            }
        }
        new RequestProcessor(this).start();
    }

    protected abstract String[] handleRequest(final String url, final String type, final String[] args);
}
