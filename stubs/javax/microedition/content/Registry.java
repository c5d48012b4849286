// Stand-in for the content-handler API (JSR-211), playing the phone's part inside the process.
// Each handler class has one server; its first pending request is taken at start from the system
// properties content.request.url, content.request.type and content.request.args (comma-separated),
// and request(...) hands it more at run time: with content.request.stdin set, also each line
// "url type [args]" read from the standard input. No other application is here to answer invoke().
package javax.microedition.content;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

public class Registry {
    private static final Hashtable servers = new Hashtable(), registries = new Hashtable();
    private ResponseListener listener;

    private Registry() {
    }

    public static synchronized Registry getRegistry(String classname) {
        Registry r = (Registry) registries.get(classname);
        if (r == null) registries.put(classname, r = new Registry());
        return r;
    }

    public static synchronized ContentHandlerServer getServer(String classname) {
        Server s = (Server) servers.get(classname);
        if (s == null) {
            servers.put(classname, s = new Server());
            String url = System.getProperty("content.request.url");
            if (url != null) {
                Invocation inv = new Invocation(url, System.getProperty("content.request.type"));
                String args = System.getProperty("content.request.args");
                if (args != null && args.length() > 0) inv.setArgs(args.split(","));
                s.pending.addElement(inv);
            }
            if (System.getProperty("content.request.stdin") != null) readRequests(classname);
        }
        return s;
    }

    private static void readRequests(final String classname) {
        Thread t = new Thread("content requests from stdin") {
            public void run() {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
                    for (String line; (line = in.readLine()) != null; ) {
                        String[] w = line.trim().split("\\s+");
                        if (w.length < 2) continue;
                        Invocation inv = new Invocation(w[0], w[1]);
                        if (w.length > 2) inv.setArgs(w[2].split(","));
                        request(classname, inv);
                    }
                } catch (IOException e) {
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    /** Hands a request to the class's handler, as another application would, and tells its listener. */
    public static void request(String classname, Invocation invocation) {
        final Server s = (Server) getServer(classname);
        s.pending.addElement(invocation);
        final RequestListener l = s.listener;
        if (l != null) new Thread() {
            public void run() {
                l.invocationRequestNotify(s);
            }
        }.start();
    }

    public void setListener(ResponseListener listener) {
        this.listener = listener;
    }

    public boolean invoke(Invocation invocation) throws IOException {
        throw new IOException("no handler for " + invocation.getID());
    }

    /** No invocation can succeed here (see invoke), so no response ever arrives. */
    public Invocation getResponse(boolean wait) {
        return null;
    }

    private static final class Server implements ContentHandlerServer {
        final Vector pending = new Vector();
        volatile RequestListener listener;

        public synchronized Invocation getRequest(boolean wait) { // only the non-blocking form is used
            if (pending.isEmpty()) return null;
            Invocation inv = (Invocation) pending.elementAt(0);
            pending.removeElementAt(0);
            inv.status = 2; // ACTIVE
            return inv;
        }

        public boolean finish(Invocation invocation, int status) {
            invocation.status = status;
            return true;
        }

        public void setListener(RequestListener listener) {
            this.listener = listener;
        }
    }
}
