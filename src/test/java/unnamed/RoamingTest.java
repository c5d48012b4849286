package unnamed;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RoamingTest {
    /** Sign-ins the stand-in granted so far. */
    private static int logins() throws Exception {
        File tokens = new File(StandIn.proxy(), "tokens.properties");
        // Returns 0 while the file does not exist, before any sign-in has been granted.
        return tokens.exists() ? Files.readAllLines(tokens.toPath()).size() : 0;
    }

    private static boolean asked(Phone phone) throws Exception {
        // True only while the question shows in both places at once: a ProgressDialog as the idle
        // page and a MenuScreen as the current page.
        return phone.idlePage().getClass().getName().equals("unnamed.ProgressDialog")
                && phone.page() != null && phone.page().getClass().getName().equals("unnamed.MenuScreen");
    }

    @Test
    public void firstNetworkUseAsksNoHoldsUntilTheNextStartYesLoadsTheFeed() throws Exception {
        Phone.defaults();
        System.setProperty("com.sonyericsson.net.mcc", "262"); // a visited network abroad
        File home = Phone.freshHome();
        Phone phone = new Phone(home);
        phone.signInOnItem("alice", "alice1");
        Phone.waitFor("the question on the item and on the Canvas", () -> asked(phone));
        assertTrue(Phone.texts(phone.idlePage()).contains(phone.string(67)));
        phone.itemCommand(phone.string(78)); // No, on the item
        Phone.waitFor("the sign-in given up", () -> phone.sessionState() == 0 && !asked(phone));
        // Remembered so the later wait can tell that a new page has replaced this notice.
        Object notice = phone.page();
        phone.itemCommand(phone.string(81)); // signs in again: not asked, given up at once
        phone.pageOf("SignInScreen");
        phone.choose(phone.string(81));
        Phone.waitFor("the sign-in given up again", () -> phone.page() != notice && !asked(phone)
                && phone.page().getClass().getName().equals("unnamed.MenuScreen") && phone.sessionState() == 0);
        assertEquals("unnamed.HomeScreen", phone.idlePage().getClass().getName());
        assertEquals(0, logins());

        // A second Phone on the same home folder acts as the next start, which the test expects to
        // ask the question again.
        Phone next = new Phone(home);
        next.signInOnItem("alice", "alice1");
        Phone.waitFor("the question after the new start", () -> asked(next));
        next.choose(next.string(85)); // Yes, on the Canvas
        Object card = Phone.get(next.feed(), "profileView");
        Object images = Phone.get(next.field("ImageCache", "instance"), "memoryCache");
        // Waits until the image cache's memory holds data for the avatar URL of the feed's profile
        // card, proof that the feed loaded.
        Phone.waitFor("the avatar", () -> Phone.call(images, "getData", Phone.get(card, "avatarUrl")) != null);
        // Only the Yes answer adds a token line, so exactly one sign-in was granted.
        assertEquals(1, logins());
    }
}
