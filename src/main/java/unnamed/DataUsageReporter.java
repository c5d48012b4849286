/*
 * Reports data usage on a schedule. start stores the server URL and app name and, for a non-empty
 * URL and a positive period, runs a FrameTimerTask on a Timer. sendUsageReport reads the received
 * and sent counters from NetworkStats and requests a GET URL carrying them, plus device and
 * network properties, through DownloadManager.
 */
package unnamed;

import java.util.Timer;

public final class DataUsageReporter {
    private static Timer timer;
    private static String serverUrl;
    private static String appName;

    static {
        DataUsageReporter.timer = null;
        DataUsageReporter.serverUrl = null;
        DataUsageReporter.appName = null;
    }

    public static void start(final String serverUrl, final String appName, final int n) {
        DataUsageReporter.serverUrl = serverUrl;
        DataUsageReporter.appName = appName;
        if(serverUrl != null && serverUrl.length() > 0 && n > 0) {
            DataUsageReporter.timer = new Timer();
            // The first run is immediate, then every n seconds; n = 60 gives a 60000 ms period.
            DataUsageReporter.timer.schedule(new FrameTimerTask(), 0L, n * 1000);
        }
    }

    /**
     * Does nothing when no timer is running; afterwards start may schedule a fresh one.
     */
    public static void stop() {
        if(DataUsageReporter.timer != null) {
            DataUsageReporter.timer.cancel();
            DataUsageReporter.timer = null;
        }
    }

    public static void sendUsageReport() {
        // If the counters were never initialised, both amounts are 0 and nothing is sent.
        final long received = (NetworkStats.counters == null) ? 0L : NetworkStats.counters.consume(1);
        final long sent = (NetworkStats.counters == null) ? 0L : NetworkStats.counters.consume(2);
        if(received <= 0L && sent <= 0L) {
            return;
        }
        // Amounts are reported in kilobytes; any nonzero amount counts as at least 1
        long receivedKb = received / 1024L;
        // Example: 300 bytes gives 300 / 1024 = 0, which is raised to 1; 2560 bytes gives 2.
        if(received > 0L && receivedKb <= 0L) {
            receivedKb = 1L;
        }
        long sentKb = sent / 1024L;
        if(sent > 0L && sentKb <= 0L) {
            sentKb = 1L;
        }
        final String imei = LocaleInfo.imei;
        final String version = AppInfo.version;
        final String property = System.getProperty("microedition.platform");
        final String property2 = System.getProperty("com.sonyericsson.net.mcc");
        final String property3 = System.getProperty("com.sonyericsson.net.mnc");
        final String property4 = System.getProperty("com.sonyericsson.net.cmcc");
        final String property5 = System.getProperty("com.sonyericsson.net.cmnc");
        // A property the platform doesn't define is null and appears as the text null in the
        // query.
        final String s = DataUsageReporter.serverUrl
                + "?IMEI=" + imei
                + "&app=" + DataUsageReporter.appName
                + "&appversion=" + version
                + "&model=" + property
                + "&mcc=" + property2
                + "&mnc=" + property3
                + "&cmcc=" + property4
                + "&cmnc=" + property5
                + "&dataReceived=" + receivedKb
                + "&dataSent=" + sentKb;
        DownloadManager.getInstance().request(s, null);
    }
}
