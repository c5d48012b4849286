package unnamed;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * A picture another application hands over through the content handler: sign-in first, the
 * scaled preview, a caption, the upload, back to the feed; Cancel, a pause and a failed upload upload
 * nothing. The helpers serve the other tests too.
 */
public class HandOverTest {
    private static File home, uploads, picture;

    @BeforeClass
    public static void phone() throws Exception {
        Phone.defaults();
        uploads = new File(StandIn.proxy(), "uploads");
        home = Phone.newHome();
        picture = new File(home, ".microemulator/filesystem/c:/other/pic.jpg");
        BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        image.setRGB(10, 10, Color.RED.getRGB());
        ImageIO.write(image, "jpg", picture);
    }

    /** Starts the phone with this request pending, as the phone does when another application hands it over. */
    static Phone start(File home, String url, String type, String args) throws Exception {
        System.setProperty("content.request.url", url);
        System.setProperty("content.request.type", type);
        System.setProperty("content.request.args", args);
        try {
            return new Phone(home);
        } finally {
            System.clearProperty("content.request.url");
            System.clearProperty("content.request.type");
            System.clearProperty("content.request.args");
        }
    }

    /** Hands the running MIDlet a request and waits until its handler has finished with it. */
    static void request(Phone phone, String url, String type, String... args) throws Exception {
        Object inv = phone.type("javax.microedition.content.Invocation").getConstructor(String.class, String.class).newInstance(url, type);
        Phone.call(inv, "setArgs", (Object) args);
        Phone.call(phone.type("javax.microedition.content.Registry"), "request", "com.sonyericsson.ms.MsMIDlet", inv);
        Phone.waitFor("the request handled", () -> (Integer) Phone.get(inv, "status") == 5);
    }

    static Object page(Phone phone, String name) throws Exception {
        Phone.waitFor(name, () -> phone.page() != null && phone.page().getClass().getName().equals("unnamed." + name));
        return phone.page();
    }

    static void choose(Phone phone, String label) throws Exception {
        choose(phone, null, label);
    }

    /** Chooses the command with this label that the item (null: the page shown) offers, once offered. */
    static void choose(Phone phone, Object item, String label) throws Exception {
        Object game = Phone.get(phone.midlet, "game"), canvas = Phone.get(game, "canvas");
        Object[] command = new Object[1];
        Phone.waitFor("command " + label, () -> {
            for (Object e : ((java.util.Vector) Phone.get(Phone.get(game, "dispatcher"), "commands")).toArray()) {
                Object c = Phone.get(e, "command");
                if (Phone.get(e, "listener") == (item != null ? item : phone.page()) && label.equals(Phone.call(c, "getLabel"))) command[0] = c;
            }
            return command[0] != null;
        });
        Object listener = Phone.call(canvas, "getCommandListener");
        listener.getClass().getMethod("commandAction", phone.type("javax.microedition.lcdui.Command"),
                phone.type("javax.microedition.lcdui.Displayable")).invoke(listener, command[0], canvas);
    }

    /** Types into the focused text field through its native text box: Edit, the text, OK. */
    static void edit(Phone phone, Object field, String text) throws Exception {
        Object game = Phone.get(phone.midlet, "game"), canvas = Phone.get(game, "canvas");
        Phone.waitFor("the Canvas", () -> phone.current() == canvas && (Boolean) Phone.get(game, "visible"));
        Phone.call(field, "onSelect");
        choose(phone, field, phone.string(72));
        // OK only once the Canvas has been paused: hide has asked its loop to stop, or the loop has ended.
        Phone.waitFor("the text box", () -> phone.current() != canvas && !(Boolean) Phone.get(game, "visible")
                && ((Boolean) Phone.get(game, "stopRequested") || !(Boolean) Phone.get(game, "running")));
        Phone.call(phone.current(), "setString", text);
        phone.command(phone.string(79));
        Phone.waitFor("the Canvas back", () -> phone.current() == canvas);
    }

    /** On the sign-in page: name, password, Sign in, and Accept when the terms page comes. */
    static void signIn(Phone phone) throws Exception {
        Object login = page(phone, "SignInScreen");
        edit(phone, Phone.get(login, "name"), "alice");
        phone.key(javax.microedition.lcdui.Canvas.DOWN);
        edit(phone, Phone.get(login, "password"), "alice1");
        Phone.call(login, "onItemSelected", Phone.get(login, "signIn"));
        if (phone.page().getClass().getName().equals("unnamed.MainMenuScreen")) {
            Phone.call(phone.page(), "onItemSelected", Phone.get(phone.page(), "acceptButton"));
        }
    }

    /** Waits for the feed on the item, loaded: the request queue has nothing left to run. */
    static void feed(Phone phone) throws Exception {
        Object queue = Phone.get(Phone.get(phone.type("SessionHandler"), "ourInstance"), "requestQueue");
        Phone.waitFor("the feed", () -> phone.page() == null && phone.idlePage().getClass().getName().equals("unnamed.MoodScreen")
                && Phone.get(queue, "worker") == null);
    }

    /** The labels of the idle item's commands, in the standby screen's order. */
    private static List<String> itemCommands(Phone phone) throws Exception {
        return Arrays.asList((String[]) Phone.call(phone.standby(), "commandLabels"));
    }

    /** Taps digit keys on the Canvas, a group of taps of one key per letter (multi-tap). */
    private static void tap(Phone phone, String... letters) throws Exception {
        Object canvas = Phone.get(Phone.get(phone.midlet, "game"), "canvas");
        for (String taps : letters) {
            for (char key : taps.toCharArray()) {
                Phone.call(canvas, "keyPressed", (int) key);
                Thread.sleep(150);
                Phone.call(canvas, "keyReleased", (int) key);
                Thread.sleep(150);
            }
            Thread.sleep(1200);
        }
    }

    @Test
    public void handedOverPictureIsUploadedWithItsCaptionAfterSignIn() throws Exception {
        Phone phone = start(home, "file:///c:/other/pic.jpg", "image/jpeg", "");
        signIn(phone);
        Object upload = page(phone, "PhotoUploadScreen");
        Object photo = Phone.get(upload, "photoImage");
        Phone.waitFor("the preview", () -> Phone.get(photo, "frames2") != null);
        Object preview = ((Object[]) Phone.get(photo, "frames2"))[0];
        assertEquals(Arrays.asList(205, 153), Arrays.asList(Phone.call(preview, "getWidth"), Phone.call(preview, "getHeight")));
        tap(phone, "44", "444");
        choose(phone, phone.string(83));
        feed(phone);
        // The item's commands, once each; every later way back to the feed leaves the same.
        List<String> commands = itemCommands(phone);
        assertEquals(commands.toString(), new HashSet<>(commands).size(), commands.size());
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(new File(uploads, "1.jpg").toPath()));
        assertEquals("hi", new String(Files.readAllBytes(new File(uploads, "1.txt").toPath()), "UTF-8"));

        // Cancel, and the standby screen coming to the front (a pause), drop the page.
        request(phone, "file:///c:/other/pic.jpg", "image/jpeg");
        page(phone, "PhotoUploadScreen");
        choose(phone, phone.string(70));
        feed(phone);
        assertEquals(commands, itemCommands(phone));
        request(phone, "file:///c:/other/pic.jpg", "image/jpeg");
        page(phone, "PhotoUploadScreen");
        Phone.call(phone.standby(), "front");
        feed(phone);

        // A failed upload says so on the progress page, and Cancel goes back to the feed.
        String port = System.getProperty("http.proxyPort");
        request(phone, "file:///c:/other/pic.jpg", "image/jpeg");
        page(phone, "PhotoUploadScreen");
        System.setProperty("http.proxyPort", "1");
        try {
            choose(phone, phone.string(83));
            Object progress = page(phone, "UploadPage"), failed = phone.string(9);
            Phone.waitFor("the failure", () -> failed.equals(Phone.get(Phone.get(progress, "label"), "text")));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        choose(phone, phone.string(70));
        feed(phone);
        assertEquals(commands, itemCommands(phone));
        assertEquals(2, uploads.list().length);
    }
}
