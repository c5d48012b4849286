package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Random;
import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SessionHandler as PageController creates it and MsMIDlet listens to it, against the server
 * stand-in.
 */
public class SessionTest {
    private static File work;
    private static SessionHandler session;
    private static final Vector states = new Vector();
    private static int ticks;

    @BeforeClass
    public static void start() throws Exception {
        work = StandIn.server();
    }

    /** A new handler for each test, as a new start of the MIDlet makes one. */
    @Before
    public void newSession() throws Exception {
        // Clearing the private static ourInstance through reflection lets createInstance build a
        // new handler, so no state carries over from the previous test.
        Field instance = SessionHandler.class.getDeclaredField("ourInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        SessionHandler.createInstance(view -> view.setEnabled(true), new OAuthSigner(), SettingsStore.openStore());
        session = SessionHandler.getInstance();
        // states and ticks are static and shared by every test, so they are reset here along with
        // the handler.
        states.removeAllElements();
        ticks = 0;
        session.addStateListener(new SessionStateListener() {
            public void onStateChange(int state, int previous) {
                // States are boxed so that Vector.contains can match them by equals in waitFor.
                states.addElement(new Integer(state));
            }
        });
        session.addTickListener(new TickListener() {
            public void onRefresh() {
                ticks++;
            }
        });
    }

    private static void waitFor(int state) throws InterruptedException {
        // Waits at most 150 × 200 ms, about 30 seconds, and the failure message lists every state
        // recorded so far.
        for (int i = 0; i < 150 && !states.contains(new Integer(state)); i++) {
            Thread.sleep(200);
        }
        assertTrue("state " + state + " in " + states, states.contains(new Integer(state)));
    }

    private static void waitForTick() throws InterruptedException {
        for (int i = 0; i < 150 && ticks == 0; i++) {
            Thread.sleep(200);
        }
        // Exactly one tick is required, so a second refresh callback arriving before this check
        // fails the test.
        assertEquals(1, ticks);
    }

    private static void signIn() throws Exception {
        session.login("alice", "alice1");
        waitFor(SessionHandler.MS_SESSION_CONNECTED);
    }

    @Test
    public void signInConnectsWithTheAccount() throws Exception {
        signIn();
        UserProfile account = session.getAccount();
        assertEquals("Alice", account.getDisplayName());
        assertEquals("Reading in the park", account.status.getStatus());
        assertEquals("happy", account.status.getMood());
        assertEquals(2, account.newMailCount);
    }

    @Test
    public void savedSessionSignsInWithoutPassword() throws Exception {
        signIn();
        // Replaces the handler as a restart would, so createLocalAccount has only what the first
        // sign-in stored to work with.
        newSession();
        assertTrue(session.createLocalAccount());
        waitFor(SessionHandler.MS_SESSION_CONNECTED);
    }

    @Test
    public void signInAgainAfterAResetConnects() throws Exception {
        signIn();
        session.reset();
        // Cleared so that the second signIn cannot pass on the CONNECTED state left from the first
        // one.
        states.removeAllElements();
        signIn();
    }

    @Test
    public void wrongPasswordEndsInError() throws Exception {
        session.login("alice", "wrong");
        waitFor(SessionHandler.MS_SESSION_ERROR_NOT_CONNECTED);
        // The sign-in ends in the error state even though the recorded result code is 200.
        assertEquals(200, session.getResultCode());
    }

    @Test
    public void cancelledSignInDropsBack() throws Exception {
        session.login("alice", "alice1");
        session.cancelRequests();
        waitFor(SessionHandler.MS_SESSION_NOT_CONNECTED);
        // The cancel must come before any CONNECTED state was reported.
        assertFalse(states.contains(new Integer(SessionHandler.MS_SESSION_CONNECTED)));
    }

    @Test
    public void refreshKeepsTheNewestTenActivitiesAndComments() throws Exception {
        signIn();
        FileWriter w = new FileWriter(new File(work, "users/bob.activities"), true);
        for (int day = 1; day <= 7; day++) {
            // Appends seven tab-separated activity lines for bob, named 801 to 807, each a day
            // later than the one before, so 807 is the newest.
            w.write("StatusMoodUpdate\t2025-07-0" + day + "T10:00:00Z\t80" + day + "\tDay " + day + "\thappy\n");
        }
        w.close();
        session.refreshItems();
        waitForTick();
        // Only ten items are kept, so index 10 is empty.
        assertNull(session.getItem(10));
        assertEquals("807", session.getItem(0).name);
        boolean comment = false;
        for (int i = 0; i < 10; i++) {
            // At least one of the ten kept items must have kind 3.
            comment |= session.getItem(i).kind == 3;
            // Each item's timestamp is no newer than the one before it, so the list runs from
            // newest to oldest.
            assertTrue(i == 0 || session.getItem(i - 1).timestamp >= session.getItem(i).timestamp);
        }
        assertTrue(comment);
        assertEquals("the blog is the tenth newest", "7202", session.getItem(9).name);
    }

    @Test
    public void uploadArrivesByteForByte() throws Exception {
        signIn();
        byte[] photo = new byte[5000];
        new Random(1).nextBytes(photo);
        FileOutputStream out = new FileOutputStream(new File(System.getProperty("user.home"), ".microemulator/filesystem/c:/other/up.jpg"));
        out.write(photo);
        out.close();
        final int[] sent = new int[1];
        session.uploadImage("file:///c:/other/up.jpg", "image/jpeg", "Sunny day in Málaga", new Scheduler() {
            public void onStart(long total) {
            }

            public void onProgress(long bytes) {
                // Progress reports are summed and must total the 5000 bytes of the photo.
                sent[0] += bytes;
            }

            public void onDone() {
            }

            public void onFailed() {
            }
        });
        waitForTick();
        assertEquals(5000, sent[0]);
        assertArrayEquals(photo, Files.readAllBytes(new File(work, "uploads/1.jpg").toPath()));
        assertEquals("Sunny day in Málaga", new String(Files.readAllBytes(new File(work, "uploads/1.txt").toPath()), "UTF-8"));
        // /proc/self/fd lists this JVM's open descriptors on Linux. None may still point to up.jpg
        // once the upload is done.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertFalse("the file is closed", fd.getCanonicalPath().endsWith("up.jpg"));
        }
    }
}
