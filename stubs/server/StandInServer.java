/*
 * Stand-in for the service's servers (API servers with the https login, image hosts, update server,
 * usage-report collector), reached as the client JVM's HTTP and HTTPS proxy on 127.0.0.1. Plain http comes
 * as absolute-URI requests; https comes as CONNECT host:port, answered with TLS under a certificate made for
 * that host (see Authority). Requests are dispatched by path alone (see Api); one request per connection.
 * Run: java server.StandInServer --port N --data stubs/server/data --work DIR  (one log line per request).
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import javax.net.ssl.SSLSocket;

/**
 * start binds the listener and gives each accepted connection its own daemon thread. There serve
 * reads one request; for a CONNECT it upgrades the socket to TLS and reads the tunnelled request.
 * Api builds the Reply, which is written before the socket closes. The log stays null, so nothing
 * is printed unless main sets it to standard output.
 */
public final class StandInServer {
    private final ServerSocket listener;
    private final Authority authority;
    private final Api api;
    private volatile PrintStream log;

    private StandInServer(ServerSocket listener, File dataDir, File workDir) throws IOException {
        this.listener = listener;
        workDir.mkdirs();
        authority = new Authority(workDir);
        api = new Api(dataDir, workDir);
    }

    public static StandInServer start(int port, File dataDir, File workDir) throws IOException {
        final StandInServer s = new StandInServer(new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1")), dataDir, workDir);
        Thread t = new Thread("stand-in server") {
            public void run() { s.acceptLoop(); }
        };
        t.setDaemon(true);
        t.start();
        return s;
    }

    public int getPort() {
        return listener.getLocalPort();
    }

    public void stop() {
        try { listener.close(); } catch (IOException e) { }
    }

    /** PKCS12 trust store (password "changeit") holding the stand-in's CA certificate. */
    public File getTrustStore() {
        return authority.trustStore;
    }

    public static void main(String[] args) throws IOException {
        int port = 0;
        File data = new File("stubs/server/data");
        File work = new File("target/stand-in");
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
            else if (args[i].equals("--data")) data = new File(args[i + 1]);
            else if (args[i].equals("--work")) work = new File(args[i + 1]);
        }
        StandInServer s = start(port, data, work);
        s.log = System.out;
        System.out.println("stand-in server on 127.0.0.1:" + s.getPort() + ", trust store " + s.getTrustStore());
        synchronized (s) {
            try { s.wait(); } catch (InterruptedException e) { }
        }
    }

    private void acceptLoop() {
        while (!listener.isClosed()) {
            try {
                final Socket socket = listener.accept();
                Thread t = new Thread("stand-in connection") {
                    public void run() { serve(socket); }
                };
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void serve(Socket socket) {
        try {
            socket.setSoTimeout(60000);
            Request req = Request.read(socket.getInputStream(), null);
            if (req != null && req.method.equals("CONNECT")) {
                String host = req.target.substring(0, req.target.lastIndexOf(':') < 0 ? req.target.length() : req.target.lastIndexOf(':'));
                OutputStream out = socket.getOutputStream();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("ISO-8859-1"));
                out.flush();
                SSLSocket tls = (SSLSocket) authority.forHost(host).createSocket(socket, host, socket.getPort(), true);
                tls.setUseClientMode(false);
                tls.startHandshake();
                socket = tls;
                req = Request.read(socket.getInputStream(), host);
            }
            if (req != null) {
                Reply reply = api.handle(req);
                reply.write(socket.getOutputStream());
                PrintStream l = log;
                if (l != null) {
                    l.println(req.method + " " + req.path + " " + (reply.who == null ? "-" : reply.who) + " " + reply.code);
                }
            }
        } catch (IOException e) {
            PrintStream l = log;
            if (l != null) l.println("connection failed: " + e);
        } finally {
            try { socket.close(); } catch (IOException e) { }
        }
    }

    /** One HTTP request: absolute-URI (proxy) or origin-form with a Host header. */
    static final class Request {
        String method, target, host, path;
        final Map<String, String> query = new HashMap<String, String>();
        final Map<String, String> headers = new HashMap<String, String>();
        byte[] body = new byte[0];

        static Request read(InputStream in, String tunnelHost) throws IOException {
            String line = readLine(in);
            if (line == null || line.length() == 0) return null;
            String[] parts = line.split(" ");
            Request r = new Request();
            r.method = parts[0];
            r.target = parts.length > 1 ? parts[1] : "/";
            for (String h = readLine(in); h != null && h.length() > 0; h = readLine(in)) {
                int c = h.indexOf(':');
                if (c > 0) r.headers.put(h.substring(0, c).trim().toLowerCase(), h.substring(c + 1).trim());
            }
            String t = r.target;
            r.host = r.headers.containsKey("host") ? r.headers.get("host") : tunnelHost;
            if (t.startsWith("http://") || t.startsWith("https://")) {
                int s = t.indexOf('/', t.indexOf("//") + 2);
                r.host = t.substring(t.indexOf("//") + 2, s < 0 ? t.length() : s);
                t = s < 0 ? "/" : t.substring(s);
            }
            int q = t.indexOf('?');
            r.path = q < 0 ? t : t.substring(0, q);
            if (q >= 0) {
                for (String p : t.substring(q + 1).split("&")) {
                    int e = p.indexOf('=');
                    if (p.length() > 0) r.query.put(decode(e < 0 ? p : p.substring(0, e)), e < 0 ? "" : decode(p.substring(e + 1)));
                }
            }
            // Only a Content-Length body is read, so a chunked request body, which HTTP/1.1
            // servers accept, is left unread here.
            String len = r.headers.get("content-length");
            if (len != null && !r.method.equals("CONNECT")) {
                r.body = new byte[Integer.parseInt(len)];
                new DataInputStream(in).readFully(r.body);
            }
            return r;
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            } catch (IllegalArgumentException e) {
                return s;
            }
        }

        /** Reads the head byte by byte, so nothing past it (a TLS hello, a body) is taken from the stream. */
        private static String readLine(InputStream in) throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            int c;
            while ((c = in.read()) >= 0 && c != '\n') {
                if (c != '\r') b.write(c);
            }
            return c < 0 && b.size() == 0 ? null : b.toString("ISO-8859-1");
        }
    }

    /** One reply; who = the login name of the user the request spoke for, for the log. */
    static final class Reply {
        final int code;
        final String type;
        final byte[] body;
        String location, who;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        void write(OutputStream out) throws IOException {
            // The reason phrase depends only on the code's range, so a 404 goes out as "Error" and
            // a 304 as "Found" rather than with the standard phrases.
            StringBuilder h = new StringBuilder("HTTP/1.1 ").append(code).append(code < 300 ? " OK" : code < 400 ? " Found" : " Error");
            h.append("\r\nContent-Type: ").append(type).append("\r\nContent-Length: ").append(body.length);
            if (location != null) h.append("\r\nLocation: ").append(location);
            h.append("\r\nConnection: close\r\n\r\n");
            out.write(h.toString().getBytes("ISO-8859-1"));
            out.write(body);
            out.flush();
        }
    }
}
