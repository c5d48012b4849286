/*
 * Drives the signed-in MIDlet through Phone: it opens a detail page, moves through its options
 * menu with emulated key presses, and picks entries by their localized command labels. Settings
 * land in the program's SettingsStore and are read back by reflection. Several tests start a
 * second Phone on the same home folder, so the restart shows what was kept. The helpers chain,
 * with settings opening options and choose opening settings, and each one waits on page fields
 * before returning because the emulator runs the program on its own threads.
 */
package unnamed;

import java.io.File;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The options menu of a detail page, its two settings, and log out. */
public class OptionsTest {
    @BeforeClass
    public static void phone() {
        Phone.defaults();
    }

    /** Opens the options menu and moves to its entry at this index (Inbox, interval, stay signed in, log out). */
    static Object options(final Phone p, int entry) throws Exception {
        // The menu counts as open once the shown page is a MoodPopup whose selector is set; each
        // DOWN press then moves one entry, so entry 0 stays on the first.
        p.command(p.string(80));
        Phone.waitFor("the options menu", () -> p.page().getClass().getName().equals("unnamed.MoodPopup")
                && Phone.get(p.page(), "selector") != null);
        for (int i = 0; i < entry; i++) p.key(Canvas.DOWN);
        return p.page();
    }

    /** Opens the settings list of this options entry; returns the list page. */
    static Object settings(final Phone p, int entry) throws Exception {
        options(p, entry);
        final Object menu = p.page();
        p.command(p.string(81));
        // The list is ready only when its carousel holds as many items as the page holds values
        // and has a current item; reading it earlier could see a half-built list.
        Phone.waitFor("the settings list", () -> p.page().getClass().getName().equals("unnamed.LoginScreen")
                && Phone.get(p.page(), "list") != null && ((Vector) Phone.get(Phone.get(p.page(), "list"), "items")).size()
                == ((Vector) Phone.get(p.page(), "values")).size() && Phone.get(Phone.get(p.page(), "list"), "currentItem") != null);
        return p.page();
    }

    /** Moves from the preselected value by steps (down when positive) and chooses it; back on the page. */
    static void choose(final Phone p, int entry, int steps) throws Exception {
        final Object list = settings(p, entry);
        // Positive steps press DOWN and negative ones press UP, so choose(p, 2, -1) moves one
        // entry up from the preselected value.
        for (int i = 0; i < Math.abs(steps); i++) p.key(steps > 0 ? Canvas.DOWN : Canvas.UP);
        p.command(p.string(81));
        Phone.waitFor("the detail page", () -> p.page() != list && Phone.get(p.page(), "menu") != null);
    }

    static Object store(Phone p) throws Exception {
        return Phone.call(p.type("SettingsStore"), "openStore");
    }

    static int selected(Object list) throws Exception {
        Object carousel = Phone.get(list, "list");
        // The carousel's current item is the key into the page's itemValues table, which gives the
        // stored value of the highlighted choice.
        return (Integer) ((java.util.Hashtable) Phone.get(list, "itemValues")).get(Phone.get(carousel, "currentItem"));
    }

    static void logOut(final Phone p) throws Exception {
        options(p, 3);
        p.command(p.string(81));
        // Log out ends the MIDlet, so the wait is on the emulator's current MIDlet changing.
        Phone.waitFor("the program to quit", () -> MIDletBridge.getCurrentMIDlet() != p.midlet);
    }

    @Test
    public void optionsMenuOffersInboxUpdateIntervalStaySignedInAndLogOut() throws Exception {
        Phone phone = EntryPagesTest.signedIn(Phone.freshHome());
        Object detail = EntryPagesTest.open(phone, 0);
        String texts = Phone.texts(options(phone, 0));
        int[] entries = {38, 41, 32, 37};
        for (int i = 1; i < entries.length; i++) {
            // Each label must appear before the next one's, so the menu reads in the order of ids
            // 38, 41, 32, 37.
            assertTrue(texts, texts.indexOf(phone.string(entries[i - 1])) < texts.indexOf(phone.string(entries[i])));
        }
        String inbox = EntryPagesTest.request(phone, 81);
        assertTrue(inbox, inbox.contains("/messaging/messagelist.wap?bfd=offdeck&folderid=0&"));
        assertEquals(detail, phone.page());
        for (int entry = 1; entry <= 2; entry++) {
            Object list = settings(phone, entry);
            assertEquals(phone.string(entry == 1 ? 46 : 33), Phone.get(list, "title"));
            phone.command(phone.string(69));
            Phone.waitFor("the detail page back", () -> phone.page() == detail);
        }
        assertTrue(Phone.texts(options(phone, 3)).contains(phone.string(37)));
    }

    @Test
    public void updateIntervalIsKeptAcrossARestartAndSetsTheRefreshTimersPeriod() throws Exception {
        File home = Phone.freshHome();
        Phone phone = EntryPagesTest.signedIn(home);
        EntryPagesTest.open(phone, 0);
        choose(phone, 1, 2);
        assertEquals(2, Phone.call(store(phone), "getUpdateInterval"));
        // Interval value 2 sets the refresh timer's duration to 6 * 3600000 = 21,600,000 ms, and
        // the restart below must restore it before any page is opened.
        assertEquals(6 * 3600000L, Phone.get(phone.field("ExpiryTimer", "instance"), "duration"));

        Phone again = EntryPagesTest.signedIn(home);
        assertEquals(6 * 3600000L, Phone.get(again.field("ExpiryTimer", "instance"), "duration"));
        EntryPagesTest.open(again, 0);
        assertEquals(2, selected(settings(again, 1)));
    }

    @Test
    public void staySignedInChosenOnTheLoginPageIsTheListsSettingAndKeptAcrossARestart() throws Exception {
        File home = Phone.freshHome();
        final Phone phone = new Phone(home);
        phone.itemCommand(phone.string(81));
        Phone.waitFor("the login page", () -> phone.page() != null && Phone.get(phone.page(), "signIn") != null
                && phone.current() != null);
        Object login = phone.page();
        // The sixth item of the login list is the dropdown; the test relies on two DOWN presses
        // reaching it before the command opens it, which shows as its state becoming 1.
        final Object dropdown = ((Vector) Phone.get(Phone.get(login, "list"), "items")).elementAt(5);
        phone.key(Canvas.DOWN);
        phone.key(Canvas.DOWN);
        phone.command(phone.string(81));
        Phone.waitFor("the choices", () -> (Integer) Phone.get(dropdown, "state") == 1);
        Thread.sleep(300); // the open dropdown's commands reach the Canvas on the next pass
        // the first choice, Yes (moving within the open dropdown is the login page's job)
        Phone.call(Phone.get(Phone.get(dropdown, "content"), "carousel"), "selectIndex", 0, true);
        phone.command(phone.string(81));
        Phone.waitFor("the choice stored", () -> (Integer) Phone.call(store(phone), "getStaySignedIn") == 1);

        EntryPagesTest.type(phone, Phone.get(login, "name"), "alice");
        EntryPagesTest.type(phone, Phone.get(login, "password"), "alice1");
        Phone.call(login, "onItemSelected", Phone.get(login, "signIn"));
        Phone.call(phone.page(), "onItemSelected", Phone.get(phone.page(), "acceptButton"));
        EntryPagesTest.open(phone, 0);
        assertEquals(1, selected(settings(phone, 2)));

        // restarted, the item signs in with the saved session
        Phone again = new Phone(home);
        // The second Phone uses the same home, so reaching the feed without signing in shows the
        // saved session was used.
        EntryPagesTest.feed(again);
        assertEquals(1, Phone.call(store(again), "getStaySignedIn"));
    }

    @Test
    public void logOutKeepsTheSessionWhenStayingSignedInElseWipesItAndQuitsEitherWay() throws Exception {
        File home = Phone.freshHome();
        Phone phone = EntryPagesTest.signedIn(home);
        EntryPagesTest.open(phone, 0);
        // After moving one entry up from the preselected value, log out keeps the session, and the
        // restart below reaches the feed directly.
        choose(phone, 2, -1);
        logOut(phone);

        Phone again = new Phone(home);
        EntryPagesTest.feed(again);
        EntryPagesTest.open(again, 0);
        choose(again, 2, 1);
        assertEquals(2, Phone.call(store(again), "getStaySignedIn"));
        logOut(again);
        // With value 2 stored, log out clears the session token, and the third start shows the
        // home screen with the session handler unconfigured.
        assertEquals("", Phone.call(store(again), "getSessionToken"));

        final Phone third = new Phone(home);
        third.paints();
        assertEquals("unnamed.HomeScreen", third.idlePage().getClass().getName());
        assertEquals(false, Phone.call(Phone.call(third.type("SessionHandler"), "getInstance"), "isConfigured"));
    }
}
