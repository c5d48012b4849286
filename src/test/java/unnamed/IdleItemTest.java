/*
 * Exercises the signed-in idle item on an emulated phone reached by reflection, each phone test
 * signing into a new home directory, plus three tests that use the memory cache, the file cache
 * and the download manager directly. Helpers read a sprite's centre colour to compare with a
 * user's avatar file, list the feed's rows, and make the update timer expire by moving expiresAt
 * into the past, which starts the reload the tests then wait for. Waits usually also require an
 * idle request queue, so assertions run only after every load has finished.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.microedition.io.file.FileConnection;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** What the signed-in idle item does: profile card, feed, refresh, expand, web pages. */
public class IdleItemTest {
    @BeforeClass
    public static void phone() {
        // The locale is set once for the class; the web-page URLs tested at the end carry it as
        // c=en-US.
        Phone.defaults();
        Phone.locale("en-US");
    }

    /** The centre colour of a sprite's image, as 0xRRGGBB. */
    private static int colour(Object sprite) throws Exception {
        // With width, height and scan length 1, getRGB copies the single pixel at the image's
        // centre into px[0]; masking with 0xffffff drops alpha so it compares with the file's
        // colour.
        Object image = Phone.call(sprite, "getCurrentImage");
        int[] px = new int[1];
        Phone.call(image, "getRGB", px, 0, 1, (Integer) Phone.call(image, "getWidth") / 2, (Integer) Phone.call(image, "getHeight") / 2, 1, 1);
        return px[0] & 0xffffff;
    }

    private static int avatar(String user) throws Exception {
        // The pixel at (30, 30) of the user's image file; the displayed avatar's centre equals it
        // only once that user's picture is shown.
        return ImageIO.read(new File("stubs/server/data/images/" + user + ".png")).getRGB(30, 30) & 0xffffff;
    }

    private static Vector rows(Object mood) throws Exception {
        Object feed = Phone.get(mood, "feedView");
        Vector rows = new Vector();
        // A missing feedView gives an empty Vector, so waits on the row count keep polling instead
        // of failing.
        for (int i = 0; feed != null && i < (Integer) Phone.call(feed, "getItemCount"); i++) rows.add(Phone.call(Phone.get(feed, "list"), "getItem", i));
        return rows;
    }

    /** The update interval runs out: the feed and profile are loaded again. */
    private static void intervalRunsOut(Phone phone) throws Exception {
        // One millisecond in the past is enough for the next check to find the interval over,
        // without waiting out its length.
        Object timer = phone.field("ExpiryTimer", "instance");
        timer.getClass().getField("expiresAt").setLong(timer, System.currentTimeMillis() - 1);
    }

    private static Object item(Object row) throws Exception {
        return Phone.call(row, "getDataSource");
    }

    @Test
    public void profileCardShowsTheUserFromTheStandIn() throws Exception {
        Phone phone = new Phone(Phone.freshHome());
        phone.signInOnItem("alice", "alice1");
        Object card = Phone.get(phone.feed(), "profileView");
        String texts = Phone.texts(card);
        // Each text is followed by a newline, so it must end a line of the card's texts, not only
        // appear inside a longer one.
        for (String s : new String[] {"Alice", "Reading in the park", "happy", "2"}) assertTrue(texts, texts.contains(s + "\n"));
        // Matches a line such as "5 minutes ago" anywhere in the texts; (?s) lets .* cross
        // newlines.
        assertTrue(texts.matches("(?s).*\\d+ \\S+ ago\n.*"));
        assertEquals("/moods/happy.png", Phone.call(phone.type("MoodIcons"), "getMoodIcon", Phone.get(card, "iconPath")));
        assertTrue((Boolean) Phone.get(Phone.get(card, "envelopeIcon"), "visible"));
        Phone.waitFor("the avatar", () -> colour(Phone.get(card, "avatar")) == avatar("alice"));

        // Two profile changes, each loaded when the interval runs out, leave one avatar on the card.
        Object images = phone.field("ImageCache", "instance");
        Object queue = Phone.get(phone.field("SessionHandler", "ourInstance"), "requestQueue");
        // Each status is changed for alice, then the interval is expired; the wait also needs an
        // empty request queue and an idle image cache, so both the profile and its avatar have
        // finished loading before the next round.
        for (String status : new String[] {"Off to work", "At work"}) {
            Phone.setStatus("alice", status);
            intervalRunsOut(phone);
            Phone.waitFor(status, () -> Phone.texts(card).contains(status + "\n") && Phone.get(queue, "worker") == null
                    && !(Boolean) Phone.call(images, "isBusy"));
        }
        // Exactly one occurrence shows the avatar sprite was not added to the card again by either
        // reload.
        assertEquals(1, Collections.frequency((Vector) Phone.get(card, "children"), Phone.get(card, "avatar")));
    }

    /** An avatar replaced in the full memory cache while it is the oldest entry stays, and the others make room. */
    @Test
    public void replacingTheOldestImageInAFullMemoryCacheKeepsIt() throws Exception {
        // Worked case: with a limit of 100, a (60) and b (30) total 90; a new 75-byte a with b
        // kept would give 105, over the limit, so b is dropped and the total is 75, with the new a
        // still present.
        ResourceCache cache = new ResourceCache();
        cache.setMaxSize(100);
        cache.putData("a", new byte[60]);
        cache.putData("b", new byte[30]);
        byte[] larger = new byte[75];
        cache.putData("a", larger);
        assertSame(larger, cache.getData("a"));
        assertEquals(75, Phone.get(cache, "totalSize"));
    }

    /** A cached avatar file whose read fails loads nothing (and is fetched again) instead of reading on forever. */
    @Test(timeout = 10000)
    public void aCachedFileThatFailsToReadGivesNoData() throws Exception {
        // A proxy answering every FileConnection call with 10L reports a 10-byte file, while the
        // stream throws on every read; readFully must give null, and the timeout fails the test if
        // the read keeps going.
        Object file = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {FileConnection.class}, (p, m, a) -> 10L);
        InputStream failing = new InputStream() {
            public int read() throws IOException {
                throw new IOException("the memory card was taken out");
            }
        };
        assertNull(Phone.call(FileCache.class, "readFully", file, failing));
    }

    @Test
    public void anImageStillReachesOneViewWhenAnotherStopsWaitingForIt() throws Exception {
        DownloadManager images = new DownloadManager();
        final Vector got = new Vector();
        // Two listeners wait for the same key; removing the first must not cancel the download the
        // second still needs.
        ResourceListener gone = (url, data, errorCode) -> {}, waiting = (url, data, errorCode) -> got.add(data);
        synchronized (images) { // no worker takes the key in between
            images.request("/envelope.png", gone);
            images.request("/envelope.png", waiting);
            images.removeListener("/envelope.png", gone);
        }
        Phone.waitFor("the image", () -> !got.isEmpty());
    }

    @Test
    public void feedHasARowPerKindNewestFirstAndReloadsWhenTheIntervalRunsOut() throws Exception {
        Phone phone = new Phone(Phone.freshHome());
        phone.signInOnItem("bob", "bob2");
        Object mood = phone.feed();
        assertFalse((Boolean) Phone.get(Phone.get(Phone.get(mood, "profileView"), "envelopeIcon"), "visible"));
        // The feed is complete at eight rows.
        Phone.waitFor("all rows", () -> rows(mood).size() == 8);
        String kinds = "";
        // Starting from Long.MAX_VALUE, each timestamp must be no later than the one before, so
        // the rows run newest first.
        long last = Long.MAX_VALUE;
        for (Object row : rows(mood)) {
            Object item = item(row);
            kinds += Phone.get(item, "kind") + row.getClass().getSimpleName() + " ";
            long t = (Long) Phone.get(item, "timestamp");
            assertTrue(t <= last);
            last = t;
            Phone.waitFor("the avatar of " + Phone.call(item, "getFrom", true),
                    () -> colour(Phone.get(row, "mainLayer")) == avatar(((String) Phone.call(item, "getFrom", true)).toLowerCase()));
        }
        // Kind number and row class for every row, in order, so this pins both the order and which
        // class shows each kind.
        assertEquals("3ProfileBar 1SoftKeyButton 3ProfileBar 1SoftKeyButton 0HeaderBar 0HeaderBar 2StatusBar 2StatusBar ", kinds);

        // Three new statuses for carol and an expired interval take the feed from eight rows to
        // ten, with the newest status in the top row's comments.
        for (int i = 1; i <= 3; i++) Phone.setStatus("carol", "Flat tyre " + i);
        intervalRunsOut(phone);
        Phone.waitFor("the new status", () -> rows(mood).size() == 10 && Phone.get(Phone.get(item(rows(mood).get(0)), "comments"), "items").toString().contains("Flat tyre 3"));
    }

    @Test
    public void refreshNowReloadsTheFeedOrSaysWhenToTryAgain() throws Exception {
        Phone phone = new Phone(Phone.freshHome());
        phone.signInOnItem("alice", "alice1");
        Object mood = phone.feed();
        // A refresh right after loading shows a ProgressDialog whose text is string 65 with %d as
        // 15; command 79 returns to the same MoodScreen.
        phone.itemCommand(phone.string(39));
        Phone.waitFor("the notice", () -> phone.idlePage().getClass().getName().equals("unnamed.ProgressDialog"));
        assertTrue(Phone.texts(phone.idlePage()).contains(phone.string(65).replace("%d", "15")));
        phone.itemCommand(phone.string(79));
        Phone.waitFor("the feed back", () -> phone.idlePage() == mood);

        Object timer = phone.field("ExpiryTimer", "instance");
        // The timer's start is moved 15 minutes back, the wait the notice named, so this refresh
        // goes ahead.
        timer.getClass().getField("startTime").setLong(timer, System.currentTimeMillis() - 15 * 60 * 1000L);
        Phone.setStatus("bob", "Back home");
        Object queue = Phone.get(phone.field("SessionHandler", "ourInstance"), "requestQueue");
        synchronized (queue) { // the requests wait until the dialog was seen
            Phone.call(phone.standby(), "fireCommand", phone.string(39));
            Phone.waitFor("the updating dialog", () -> phone.idlePage().getClass().getName().equals("unnamed.DialogScreen"));
        }
        Phone.waitFor("the new status", () -> phone.idlePage() == mood && rows(mood).size() > 0
                && Phone.get(Phone.get(item(rows(mood).get(0)), "comments"), "items").toString().contains("Back home"));
    }

    @Test
    public void upExpandsTheProfileCardAndDownOrBackCollapsesIt() throws Exception {
        Phone phone = new Phone(Phone.freshHome());
        phone.signInOnItem("alice", "alice1");
        Object card = Phone.get(phone.feed(), "profileView");
        Object standby = phone.standby();
        // Traverse takes MIDP Canvas game actions: 6 is DOWN, 1 is UP.
        Phone.call(standby, "traverse", 6); // into the item
        // For keys 1, 6, 1: Up leads to view mode 3 and Down to mode 2; 0 instead chooses command
        // 69, which must also give mode 2.
        for (int key : new int[] {1, 6, 1, 0}) {
            if (key == 0) phone.itemCommand(phone.string(69));
            else Phone.call(standby, "traverse", key);
            int mode = key == 1 ? 3 : 2;
            Phone.waitFor("layout " + mode, () -> (Integer) Phone.get(card, "viewMode") == mode);
        }
        // The large card's speech bubble (status and mood) lies inside the item.
        Object bubble = Phone.get(card, "speechBubble"), item = Phone.get(card, "owner");
        // Positions are in 8-bit fixed point; the bubble's left edge and its left edge plus
        // rowWidth must both lie between the item's left and right.
        int left = (Integer) Phone.call(bubble, "getAbsoluteX") >> 8;
        assertTrue(left >= (Integer) Phone.get(item, "left") && left + (Integer) Phone.get(bubble, "rowWidth") <= (Integer) Phone.get(item, "right"));
    }

    @Test
    public void editAndInboxOpenTheirWebPagesWithTheLocale() throws Exception {
        Phone phone = new Phone(Phone.freshHome());
        phone.signInOnItem("alice", "alice1");
        Object card = Phone.get(phone.feed(), "profileView");
        // The request list is taken before the commands, so both pages opened by commands 72 and
        // 38 are counted, in that order.
        Vector urls = Phone.platformRequests();
        Phone.call(phone.standby(), "traverse", 6);
        Phone.call(phone.standby(), "traverse", 1);
        Phone.waitFor("the large card", () -> (Integer) Phone.get(card, "viewMode") == 3);
        phone.itemCommand(phone.string(72));
        phone.itemCommand(phone.string(38));
        Phone.waitFor("two pages", () -> urls.size() == 2);
        assertTrue(urls.toString(), urls.get(0).toString().endsWith("/mood.wap?bfd=offdeck&c=en-US"));
        assertTrue(urls.toString(), urls.get(1).toString().endsWith("/messaging/messagelist.wap?bfd=offdeck&folderid=0&c=en-US"));
    }
}
