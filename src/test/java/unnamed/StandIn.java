package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.microemu.MIDletBridge;

/**
 * Common set-up: the emulator host with its MIDlet in MidletHolder, and once per JVM the server
 * stand-in on a free loopback port with a work folder of its own, reached as the proxy.
 */
final class StandIn {
    private static File work;

    static {
        // Read once, when the JDK's HttpURLConnection class is first loaded.
        System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
    }

    static synchronized void host() throws IOException {
        if (System.getProperty("standin.home") == null) {
            File home = Files.createTempDirectory("home").toFile();
            System.setProperty("standin.home", home.getPath());
            System.setProperty("user.home", home.getPath());
            new File(home, ".microemulator/filesystem/c:/other").mkdirs();
        }
        Emulator.start();
        MidletHolder.setMidlet(MIDletBridge.getCurrentMIDlet());
    }

    /** The host, and the stand-in with the counters the requests add to. */
    static synchronized File server() throws IOException {
        host();
        proxy();
        NetworkStats.initCounters("MS_DATA_COUNTERS");
        return work;
    }

    /** Starts the stand-in once and returns its work folder. */
    static synchronized File proxy() throws IOException {
        if (work == null) {
            File dir = Files.createTempDirectory("standin").toFile();
            server.StandInServer s = server.StandInServer.start(0, new File("stubs/server/data"), dir);
            String port = String.valueOf(s.getPort());
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", port);
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", port);
            System.setProperty("javax.net.ssl.trustStore", s.getTrustStore().getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
            work = dir;
        }
        return work;
    }
}
