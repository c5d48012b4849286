/*
 * Drives a signed-in emulated phone through the feed's entry pages, reaching the program's objects
 * by reflection. One Phone, signed in once as alice, serves all three tests. The helpers chain
 * together: signedIn fills the login fields with type, feed waits for five rows, row picks the
 * newest row of a kind, open makes it current and chooses the item command, and request chooses a
 * Canvas command and returns the URL the static message listener recorded. The tests check each
 * detail page's header and footer, the URLs its links request, and the gallery's paging of
 * thumbnails.
 */
package unnamed;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** A feed entry's detail page, its links to web pages, and a photo entry's gallery. */
public class EntryPagesTest {
    /** The URLs the program handed to platformRequest (the headless host reports each one). */
    static final Vector requested = new Vector();
    /**
     * Set once in signIn, so each test opens pages from the same session and feed instead of
     * signing in again.
     */
    private static Phone phone;

    static {
        // Registered in a static initializer, so it is in place before any test starts the MIDlet.
        // Messages with null text or without the marker are ignored; for "Opening URL: /a?b", at +
        // 5 skips the five characters of "URL: " and records "/a?b".
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                int at = text == null ? -1 : text.indexOf("URL: ");
                if (at >= 0) requested.addElement(text.substring(at + 5));
            }
        });
    }

    @BeforeClass
    public static void signIn() throws Exception {
        Phone.defaults();
        phone = signedIn(Phone.freshHome());
    }

    /** Starts the MIDlet and signs in as alice from the idle item, as a new user does. */
    static Phone signedIn(File home) throws Exception {
        // The MIDlet comes up on the idle item, whose command with string 81 leads to the login
        // page; the wait holds until a page with a signIn field is shown.
        final Phone p = new Phone(home);
        p.itemCommand(p.string(81));
        Phone.waitFor("the login page", () -> p.page() != null && Phone.get(p.page(), "signIn") != null);
        Object login = p.page();
        type(p, Phone.get(login, "name"), "alice");
        type(p, Phone.get(login, "password"), "alice1");
        Phone.call(login, "onItemSelected", Phone.get(login, "signIn"));
        // A terms page may follow sign-in; its accept button is pressed only when it appears, so
        // the helper works whether or not that page comes.
        if (p.page().getClass().getName().equals("unnamed.MainMenuScreen")) {
            Phone.call(p.page(), "onItemSelected", Phone.get(p.page(), "acceptButton"));
        }
        // Returning only after the feed has loaded gives every caller a filled list of rows.
        feed(p);
        return p;
    }

    /**
     * onSelect and onActivated open the field's native text box. Waiting until the box is current
     * before setString, and until it is gone after command 79, keeps the next field's typing from
     * starting while this box is still shown.
     */
    static void type(final Phone p, Object field, String text) throws Exception {
        Phone.call(field, "onSelect");
        Phone.call(field, "onActivated");
        final Object box = Phone.get(field, "textBox");
        Phone.waitFor("the text box", () -> p.current() == box);
        Phone.call(box, "setString", text);
        p.command(p.string(79));
        Phone.waitFor("the page back", () -> p.current() != box);
    }

    /** Waits for the friends' feed on the idle item and returns its rows. */
    static Vector feed(final Phone p) throws Exception {
        // Each check guards the next: the idle page must be a MoodScreen with a feedView before
        // its list is read, and the list must hold exactly five rows, so any other count never
        // satisfies the wait.
        Phone.waitFor("the feed", () -> p.idlePage().getClass().getName().equals("unnamed.MoodScreen")
                && Phone.get(p.idlePage(), "feedView") != null
                && ((Vector) Phone.get(Phone.get(Phone.get(p.idlePage(), "feedView"), "list"), "items")).size() == 5);
        return (Vector) Phone.get(Phone.get(Phone.get(p.idlePage(), "feedView"), "list"), "items");
    }

    /** The newest feed row of this kind. */
    static Object row(Phone p, int kind) throws Exception {
        Vector rows = feed(p);
        // Rows are scanned in list order and the first match is returned, so it is the newest only
        // because the feed lists newest first; a kind with no row raises an AssertionError.
        for (int i = 0; i < rows.size(); i++) {
            if ((Integer) Phone.get(Phone.get(rows.elementAt(i), "dataSource"), "kind") == kind) return rows.elementAt(i);
        }
        throw new AssertionError("no row of kind " + kind);
    }

    /** Makes the newest feed row of this kind the current one (the feed's own keys are the idle item's job) and chooses Open. */
    static Object open(final Phone p, int kind) throws Exception {
        Object row = row(p, kind);
        Object list = Phone.get(Phone.get(p.idlePage(), "feedView"), "list");
        Phone.call(list, "selectIndex", ((Vector) Phone.get(list, "items")).indexOf(row), true);
        // The page shown before the command is kept, so the wait can tell the new detail page from
        // the old one; it also needs the page's background and the Canvas shown again, meaning the
        // page has finished building.
        final Object before = p.page();
        p.itemCommand(p.string(84));
        Phone.waitFor("the detail page", () -> p.page() != before && Phone.get(p.page(), "background") != null
                && p.current() == Phone.get(Phone.get(p.midlet, "game"), "canvas"));
        return p.page();
    }

    /** Chooses a command of the Canvas and returns the URL it requested. */
    static String request(Phone p, int label) throws Exception {
        // The count is taken before the command so that a URL recorded earlier cannot satisfy the
        // wait; lastElement is then the one this command requested.
        final int before = requested.size();
        p.command(p.string(label));
        Phone.waitFor("a web page", () -> requested.size() > before);
        return (String) requested.lastElement();
    }

    @Test
    public void anEntryOpensItsDetailPageWithTheFriendsAvatarNameAndTimeAgo() throws Exception {
        // Indexed by kind: the first entry is the expected page class, the rest are texts that
        // page must show.
        String[][] pages = {{"EntryDetailScreen", "Weekend plans"}, {"BlackSelectorScreen", "At the beach all day", "chipper"},
            {"PhotoGalleryPage", "Spring trip"}, {"BlueSelectorMenu", "Which park? I might come by."}};
        for (int kind = 0; kind < 4; kind++) {
            Object row = row(phone, kind);
            Object page = open(phone, kind);
            assertEquals("unnamed." + pages[kind][0], page.getClass().getName());
            String texts = Phone.texts(page);
            for (int i = 1; i < pages[kind].length; i++) assertTrue(texts, texts.contains(pages[kind][i]));
            final Object header = Phone.get(page, "header");
            assertEquals("Bob", Phone.call(Phone.get(header, "titleText"), "getText"));
            assertEquals(Phone.call(Phone.get(row, "subtitleLabel"), "getText"), Phone.call(Phone.get(header, "timeLabel"), "getText"));
            final Object avatar = Phone.get(header, "avatar");
            // The avatar is attached to the header later; once its parent is the header, it must
            // not still show the silhouette image.
            Phone.waitFor("the avatar", () -> Phone.get(avatar, "parent") == header);
            assertNotSame(phone.field("ImageAssets", "silhouette"), Phone.call(avatar, "getCurrentImage"));
            // the footer's entries (Comments, Send message) lie inside its 206-pixel frame; the gallery's end its list
            if (kind == 2) continue;
            // Positions are kept in 8-bit fixed point, so >> 8 gives pixels (5120 >> 8 = 20); each
            // entry's label must lie strictly between the footer's left edge and 206 pixels to its
            // right.
            int left = (Integer) Phone.call(Phone.get(page, "footer"), "getAbsoluteX") >> 8;
            for (Object entry : (Object[]) Phone.get(page, "menuItems")) {
                int x = (Integer) Phone.call(Phone.get(entry, "label"), "getAbsoluteX") >> 8;
                assertTrue(x + " in " + left, x > left && x < left + 206);
            }
        }
    }

    @Test
    public void linksOpenTheProfileTheEntrysPageAndSendMessageWithItsIds() throws Exception {
        Object page = open(phone, 1);
        // Up is pressed at most five times until state 0; the bound ends the loop if that state
        // never comes.
        for (int i = 0; i < 5 && (Integer) Phone.get(page, "state") != 0; i++) phone.key(Canvas.UP);
        String profile = request(phone, 84);
        assertTrue(profile, profile.contains("/profile/profilehome.wap?") && profile.endsWith("&friendid=1002"));
        // Down moves to state 2, where command 81 requests the comments page; one more Down moves
        // on, and the same command then sends a message.
        for (int i = 0; i < 5 && (Integer) Phone.get(page, "state") != 2; i++) phone.key(Canvas.DOWN);
        String comments = request(phone, 81);
        assertTrue(comments, comments.contains("/friendstatuscomments.wap?") && comments.contains("&friendid=1002&objectid=7201&"));
        phone.key(Canvas.DOWN);
        String message = request(phone, 81);
        assertTrue(message, message.contains("/messaging/createmessage.wap?friendid=1002&"));

        open(phone, 0);
        String blog = request(phone, 73);
        assertTrue(blog, blog.contains("/blog/blogdetail.wap?friendid=1002&blogid=7202&"));
    }

    @Test
    public void galleryShowsThumbnailsFourAtATimeAndOneOpensTheAlbum() throws Exception {
        // The list first holds seven items with the more button at index 4, and no footer menu
        // sits over it.
        Object page = open(phone, 2);
        final Vector items = (Vector) Phone.get(Phone.get(Phone.get(page, "photoList"), "list"), "items");
        assertEquals(7, items.size());
        assertSame(Phone.get(page, "moreButton"), items.elementAt(4));
        assertNull("no footer over the list", Phone.get(page, "menu"));
        // Four Down presses reach the more button; command 74 then grows the list to eight, the
        // first six ImageItems and the last two firstButton and secondButton.
        for (int i = 0; i < 4; i++) phone.key(Canvas.DOWN);
        phone.command(phone.string(74));
        Phone.waitFor("the next thumbnails", () -> items.size() == 8);
        assertEquals(Arrays.asList(Phone.get(page, "firstButton"), Phone.get(page, "secondButton")), items.subList(6, 8));
        for (int i = 0; i < 6; i++) {
            assertEquals("unnamed.ImageItem", items.elementAt(i).getClass().getName());
            final Object thumbnail = ((Vector) Phone.get(items.elementAt(i), "children")).elementAt(0);
            // the stand-in's thumbnails are 50 pixels wide, the placeholder 60
            Phone.waitFor("thumbnail " + i, () -> (Integer) Phone.call(Phone.call(thumbnail, "getCurrentImage"), "getWidth") == 50);
        }
        // With the gallery still shown, command 73 requests the album's page with its friend and
        // album ids.
        String album = request(phone, 73);
        assertTrue(album, album.contains("/pictures/pictures.wap?friendid=1002&albumid=320&"));
    }
}
