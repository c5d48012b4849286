/*
 * Runs the signed-in program against a work directory from StandIn.proxy(). One test appends an
 * offered version to update.properties there, signs in, accepts the prompt and checks the files
 * the install leaves under the emulator file system. The other test waits for reports.txt there to
 * gain a line carrying byte counts. The directory is shared across tests, so offers are appended
 * to the earlier ones and report lines are counted from where they stood.
 */
package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** What the program does once signed in: the update check with its prompt, and the usage report. */
public class UpdateReportTest {
    private static File work;

    @BeforeClass
    public static void phone() throws Exception {
        Phone.defaults();
        work = StandIn.proxy();
    }

    /** The stand-in offers version 2.0.0, served from this jar file (empty: one it makes). */
    private static void offer(String jar) throws Exception {
        // The true flag appends; the leading newline keeps the new keys off any unterminated last
        // line.
        FileWriter w = new FileWriter(new File(work, "update.properties"), true);
        w.write("\nversion=2.0.0\njar=" + jar + "\n");
        w.close();
    }

    private static Phone signedIn(File home) throws Exception {
        Phone phone = new Phone(home);
        // The item command with string 81 comes first, then HandOverTest's helpers sign in and run
        // its feed step.
        phone.itemCommand(phone.string(81));
        HandOverTest.signIn(phone);
        HandOverTest.feed(phone);
        return phone;
    }

    /** After sign-in the user opens a feed entry from the standby screen: the prompt comes over it, and Yes. */
    private static Object installAfterPrompt(Phone phone) throws Exception {
        // Waits until PageController's instance has a prompt pending; the prompt appears only
        // after the standby screen is brought to the front and an item command is chosen.
        Phone.waitFor("the update check", () -> (Boolean) Phone.get(phone.field("PageController", "instance"), "updatePromptPending"));
        // front() hides the MIDlet's displayable behind a blank one, as a user turning to the
        // standby screen would.
        Phone.call(phone.standby(), "front");
        phone.itemCommand(phone.string(84));
        Object prompt = HandOverTest.page(phone, "MenuScreen");
        assertEquals(117, Phone.get(prompt, "subtitleKey"));
        HandOverTest.choose(phone, phone.string(85));
        return prompt;
    }

    @Test
    public void newerVersionIsPromptedAfterSignInAndInstalledOnYes() throws Exception {
        offer("");
        File home = Phone.newHome();
        // This is where ApplicationManager.installApplication writes, under
        // .microemulator/filesystem in this home.
        File installed = new File(home, ".microemulator/filesystem/c:/other/installed");
        installAfterPrompt(signedIn(home));
        Phone.waitFor("the install", () -> new File(installed, "2.0.0.jar").exists());
        // The downloaded descriptor must carry the offered version.
        assertTrue(new String(Files.readAllBytes(new File(installed, "2.0.0.jad").toPath()), "UTF-8").contains("MIDlet-Version: 2.0.0"));

        // An install that returns false installs nothing and says nothing.
        offer("missing.jar");
        // A fresh home means no jar from the first install can satisfy the check below.
        File other = Phone.newHome();
        Phone phone = signedIn(other);
        installAfterPrompt(phone);
        Object pages = phone.field("PageController", "instance");
        // updateChecker going back to null is taken as the end of the attempt.
        Phone.waitFor("the install tried", () -> Phone.get(pages, "updateChecker") == null);
        assertFalse(new File(other, ".microemulator/filesystem/c:/other/installed/2.0.0.jar").exists());
        // The page left in place must be the NoOpLayer, with no message page over it.
        assertEquals("the updating page, no message", "unnamed.NoOpLayer", phone.page().getClass().getName());
    }

    @Test
    public void countedBytesReachTheCollectorAfterSignInAndTheCountersStartAgain() throws Exception {
        File reports = new File(work, "reports.txt");
        // Lines already in the shared file are skipped, so the new report is the line at index
        // before.
        int before = reports.exists() ? Files.readAllLines(reports.toPath()).size() : 0;
        Phone phone = signedIn(Phone.newHome());
        Phone.waitFor("the report", () -> reports.exists() && Files.readAllLines(reports.toPath()).size() > before);
        List<String> lines = Files.readAllLines(reports.toPath());
        // The line must end with both counts, for example " dataReceived=1234 dataSent=567", and
        // each must be above zero.
        Matcher m = Pattern.compile(" dataReceived=(\\d+) dataSent=(\\d+)$").matcher(lines.get(before));
        assertTrue(lines.get(before), m.find() && Integer.parseInt(m.group(1)) > 0 && Integer.parseInt(m.group(2)) > 0);
        // The counter read with getInt(2) must be back to 0 after the report.
        assertEquals(0, Phone.call(phone.field("NetworkStats", "counters"), "getInt", 2));
    }
}
