package unnamed;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.microemu.MIDletBridge;

import static org.junit.Assert.fail;

/**
 * Runs the MIDlet as ./run does: MicroEmulator's headless host in this JVM, the device descriptor,
 * the JAD and the server stand-in as proxy. The MIDlet's classes live in the emulator's own class
 * loader, so its objects are reached by reflection.
 */
final class Phone {
    final Object midlet;
    final ClassLoader loader;

    /** A fresh phone: the emulator's file system with the folders the program uses. */
    static File newHome() throws IOException {
        File home = Files.createTempDirectory("phone").toFile();
        File c = new File(home, ".microemulator/filesystem/c:");
        new File(c, "other").mkdirs();
        new File(c, "DCIM/100MSDCF").mkdirs();
        new File(c, "private").mkdirs();
        return home;
    }

    /** Starts the MIDlet on this phone; records are kept in home, so a second start is a restart. */
    Phone(File home) throws Exception {
        StandIn.proxy();
        System.setProperty("java.awt.headless", "true");
        System.setProperty("user.home", home.getPath());
        Object before = MIDletBridge.getCurrentMIDlet();
        org.microemu.app.Headless.main(new String[] {"-d", "se/device.xml", "--rms", "file",
                "com.sonyericsson.ms.MsMIDlet", "--propertiesjad", "Security.jad"});
        midlet = MIDletBridge.getCurrentMIDlet();
        if (midlet == before || !midlet.getClass().getName().equals("com.sonyericsson.ms.MsMIDlet")) {
            throw new IllegalStateException("the MIDlet did not start");
        }
        loader = midlet.getClass().getClassLoader();
    }

    /** Sets the phone's system properties for the next start: rat present, home network, en-US. */
    static void defaults() {
        System.setProperty("com.sonyericsson.net.rat", "3G");
        System.setProperty("microedition.locale", "en-US");
        for (String k : new String[] {"mcc", "cmcc"}) System.setProperty("com.sonyericsson.net." + k, "240");
        for (String k : new String[] {"mnc", "cmnc"}) System.setProperty("com.sonyericsson.net." + k, "01");
    }

    static Object get(Object target, String name) throws Exception {
        Class c = target instanceof Class ? (Class) target : target.getClass();
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target instanceof Class ? null : target);
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    static Object call(Object target, String name, Object... args) throws Exception {
        Class c = target instanceof Class ? (Class) target : target.getClass();
        for (; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m.invoke(target instanceof Class ? null : target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    Class type(String name) throws ClassNotFoundException {
        return loader.loadClass(name.indexOf('.') < 0 ? "unnamed." + name : name);
    }

    /** A static field of a program class, e.g. ("PageController", "instance"). */
    Object field(String type, String name) throws Exception {
        return get(type(type), name);
    }

    String string(int id) throws Exception {
        return (String) call(type("Localization"), "getString", id);
    }

    /** The page shown on the Canvas. */
    Object page() throws Exception {
        return get(field("PageController", "instance"), "currentPage");
    }

    /** The page shown in the idle item. */
    Object idlePage() throws Exception {
        return get(field("IdleItemPageController", "instance"), "currentPage");
    }

    Object standby() throws Exception {
        return call(type("com.sonyericsson.lcdui.StandbyScreen"), "current");
    }

    /** Waits until the standby screen has painted the item a few times over. */
    void paints() throws Exception {
        call(standby(), "awaitPaints", 3, 10000L);
    }

    /** Chooses one of the idle item's commands. */
    void itemCommand(String label) throws Exception {
        paints();
        if (!(Boolean) call(standby(), "fireCommand", label)) fail("no item command " + label);
        paints();
    }

    Object display() throws Exception {
        return get(midlet, "display");
    }

    Object current() throws Exception {
        return call(display(), "getCurrent");
    }

    /** Chooses a command of the displayable shown (the Canvas or a text box). */
    void command(String label) throws Exception {
        Object d = current();
        Vector commands = (Vector) call(d, "getCommands");
        for (Object c : commands) {
            if (label.equals(call(c, "getLabel"))) {
                Object listener = call(d, "getCommandListener");
                Method m = listener.getClass().getMethod("commandAction", type("javax.microedition.lcdui.Command"),
                        type("javax.microedition.lcdui.Displayable"));
                m.invoke(listener, c, d);
                return;
            }
        }
        fail("no command " + label + " on " + d);
    }

    /** Presses and releases a key of the Canvas, given as a game action. */
    void key(int gameAction) throws Exception {
        Object canvas = get(get(midlet, "game"), "canvas");
        int code = (Integer) call(canvas, "getKeyCode", gameAction);
        call(canvas, "keyPressed", code);
        Thread.sleep(150);
        call(canvas, "keyReleased", code);
        Thread.sleep(150);
    }

    /** Every text the labels under this node show, one per line. */
    static String texts(Object node) throws Exception {
        StringBuffer b = new StringBuffer();
        collect(node, b);
        return b.toString();
    }

    private static void collect(Object node, StringBuffer b) throws Exception {
        if (node.getClass().getName().equals("unnamed.ScrollingLabel")) {
            b.append(call(node, "getText")).append('\n');
        }
        try {
            for (Object child : (Vector) get(node, "children")) collect(child, b);
        } catch (NoSuchFieldException e) {
        }
    }

    static void waitFor(String what, Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300; i++) {
            if (done.call()) return;
            Thread.sleep(100);
        }
        fail("timed out waiting for " + what);
    }

    /** Waits until the Canvas shows a page of this class (simple name) and returns it. */
    Object pageOf(String name) throws Exception {
        waitFor(name, () -> page() != null && page().getClass().getSimpleName().equals(name));
        return page();
    }

    /** Types into the focused text field as the user does: Edit, its native text box, OK; returns what the box showed first. */
    String edit(String text) throws Exception {
        Object canvas = get(get(midlet, "game"), "canvas");
        choose(string(72));
        waitFor("the text box", () -> current() != canvas);
        String shown = (String) call(current(), "getString");
        call(current(), "setString", text);
        choose(string(79));
        waitFor("the Canvas", () -> current() == canvas);
        return shown;
    }

    /** On a fresh sign-in page (focus on the name): name, password, then Sign in; returns what the boxes showed first. */
    String signIn(String user, String pass) throws Exception {
        pageOf("SignInScreen");
        String shown = edit(user);
        key(javax.microedition.lcdui.Canvas.DOWN);
        shown += edit(pass);
        key(javax.microedition.lcdui.Canvas.DOWN);
        key(javax.microedition.lcdui.Canvas.DOWN);
        choose(string(81));
        return shown;
    }

    /** Chooses a command of the shown displayable once it is offered; the Canvas runs it before later keys. */
    void choose(String label) throws Exception {
        waitFor("command " + label, () -> {
            Object d = current();
            if (d != null) for (Object c : (Vector) call(d, "getCommands")) if (label.equals(call(c, "getLabel"))) return true;
            return false;
        });
        command(label);
        Vector pending = (Vector) get(get(get(midlet, "game"), "dispatcher"), "pendingCommands");
        waitFor("the command done", () -> pending.isEmpty());
    }

    /** The session state (4 is connected). */
    int sessionState() throws Exception {
        return (Integer) get(get(type("SessionHandler"), "ourInstance"), "curState");
    }

    /** Waits for the connected session: the Canvas pages gone, the feed on the item. */
    void connected() throws Exception {
        waitFor("connected", () -> sessionState() == 4 && page() == null
                && idlePage().getClass().getSimpleName().equals("MoodScreen"));
    }

    /** The phone's locale as the MIDlet reads it (MicroEmulator's own property, not the JVM's); null: the JVM's language. */
    static void locale(String locale) {
        if (locale == null) org.microemu.app.util.MIDletSystemProperties.clearProperty("microedition.locale");
        else org.microemu.app.util.MIDletSystemProperties.setProperty("microedition.locale", locale);
    }

    /** URLs the MIDlet handed to platformRequest (MicroEmulator logs each one), from now on. */
    static Vector platformRequests() {
        final Vector urls = new Vector();
        final String mark = "handle the following URL: ";
        org.microemu.log.Logger.addAppender(e -> {
            String m = e.getMessage();
            if (m != null && m.indexOf(mark) >= 0) urls.addElement(m.substring(m.indexOf(mark) + mark.length()));
        });
        return urls;
    }

    /**
     * A new home whose records are fresh too: MicroEmulator keeps the record-store folder of its
     * first start in this JVM unless told to look for it again.
     */
    static File freshHome() throws Exception {
        Field f = org.microemu.app.Config.class.getDeclaredField("meHome");
        f.setAccessible(true);
        f.set(null, null);
        return newHome();
    }

    /** From the idle item: Sign in, then name, password and Sign in, and Accept when the terms page comes. */
    void signInOnItem(String user, String password) throws Exception {
        itemCommand(string(81));
        signIn(user, password);
        waitFor("the page after the sign-in page", () -> page() == null || !page().getClass().getSimpleName().equals("SignInScreen"));
        if (page() != null && page().getClass().getSimpleName().equals("MainMenuScreen")) {
            key(javax.microedition.lcdui.Canvas.DOWN);
            choose(string(81));
        }
    }

    /** Waits for the signed-in item (profile card and feed) and returns its page. */
    Object feed() throws Exception {
        waitFor("the feed", () -> idlePage().getClass().getName().equals("unnamed.MoodScreen") && get(idlePage(), "feedView") != null);
        return idlePage();
    }

    /** Changes a user's status at the stand-in through its admin path. */
    static void setStatus(String user, String text) throws IOException {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://api.example/standin/status?user=" + user
                + "&text=" + java.net.URLEncoder.encode(text, "UTF-8")).openConnection();
        if (c.getResponseCode() != 200) fail("status not set: " + c.getResponseCode());
        c.disconnect();
    }
}
