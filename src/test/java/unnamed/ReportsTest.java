package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/** The update check and the data-usage report against the server stand-in. */
public class ReportsTest {
    private static File work;

    @BeforeClass
    public static void start() throws Exception {
        work = StandIn.server();
    }

    private static boolean updateOffered(String newest) throws Exception {
        // Opened in append mode, so lines from earlier calls stay in the file and this call's line
        // comes after them.
        FileWriter w = new FileWriter(new File(work, "update.properties"), true);
        w.write("\nversion=" + newest + "\n");
        w.close();
        // A one-element array, because the anonymous listener can only write to an effectively
        // final local.
        final boolean[] result = new boolean[1];
        AppUpdateChecker checker = new AppUpdateChecker(JadSettings.getInstance().getUpdateCheckUrl(), "main");
        checker.listener = new StateListener() {
            public void onResult(AppUpdateChecker c, boolean available) {
                result[0] = available;
            }
        };
        // run is called directly rather than on a thread; the test relies on onResult having fired
        // by the time it returns.
        checker.run();
        return result[0];
    }

    @Test
    public void updateOnlyWhenTheServersVersionIsNewer() throws Exception {
        assertFalse(updateOffered(AppInfo.version));
        assertTrue(updateOffered(AppInfo.version + ".1"));
    }

    @Test
    public void usageReportCarriesTheCountedKilobytes() throws Exception {
        NetworkStats.counters.consume(1);
        NetworkStats.counters.consume(2);
        NetworkStats.addReceived(5000);
        NetworkStats.addSent(2048);
        DataUsageReporter.start(JadSettings.getInstance().getBytesLoadedReportUrl(), "ms", 3600);
        File reports = new File(work, "reports.txt");
        // Polls for at most 150 rounds of 200 ms, about 30 seconds, and stops early once the
        // report file appears.
        for (int i = 0; i < 150 && !reports.exists(); i++) {
            Thread.sleep(200);
        }
        DataUsageReporter.stop();
        String line = new String(Files.readAllBytes(reports.toPath()), "UTF-8");
        // The counts are in whole kilobytes: 5000 received bytes / 1024 gives 4 after truncation,
        // and 2048 sent bytes gives 2.
        assertTrue(line, line.contains(" app=ms appversion=" + AppInfo.version + " ") && line.contains(" dataReceived=4 dataSent=2"));
    }
}
