package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Each way of signing in, as the user does it, from the item's Sign in button. */
public class SignInTest {
    private String proxyPort;

    @Before
    public void phone() throws Exception {
        Phone.defaults();
        Phone.locale(null);
        StandIn.proxy();
        proxyPort = System.getProperty("http.proxyPort");
    }

    @After
    public void proxyBack() {
        proxy(proxyPort);
    }

    private static void proxy(String port) {
        // Both schemes are set so requests reach the same port whether they use HTTP or HTTPS.
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyPort", port);
    }

    private static Phone signInPage(File home) throws Exception {
        Phone phone = new Phone(home);
        phone.itemCommand(phone.string(81));
        phone.pageOf("SignInScreen");
        return phone;
    }

    /** Shows the message of this text id, then OK goes back to the sign-in page. */
    private static void message(Phone phone, int text) throws Exception {
        assertTrue(Phone.texts(phone.pageOf("MenuScreen")).contains(phone.string(text)));
        phone.choose(phone.string(79));
        phone.pageOf("SignInScreen");
    }

    @Test
    public void signInShowsConnectionAndPasswordErrorsThenTheFeed() throws Exception {
        Phone phone = signInPage(Phone.freshHome());
        // A free port is bound and then closed, so nothing listens there and the connection fails
        // at once, bringing message 9.
        ServerSocket closed = new ServerSocket(0);
        proxy(String.valueOf(closed.getLocalPort()));
        closed.close();
        // signIn returns what the first text box held when it opened, which must be empty.
        assertEquals("the text boxes open empty", "", phone.signIn("alice", "wrong"));
        phone.pageOf("MainMenuScreen");
        phone.key(Canvas.DOWN);
        phone.choose(phone.string(81));
        message(phone, 9);
        proxy(proxyPort);
        phone.choose(phone.string(81));
        message(phone, 6);
        // Two UP presses move to the second text box, where the correct password is entered. Two
        // DOWN presses then return to where Sign in is chosen.
        phone.key(Canvas.UP);
        phone.key(Canvas.UP);
        phone.edit("alice1");
        phone.key(Canvas.DOWN);
        phone.key(Canvas.DOWN);
        phone.choose(phone.string(81));
        phone.connected();
        Object name = Phone.get(Phone.get(phone.idlePage(), "profileView"), "nameLabel");
        Phone.waitFor("the profile card", () -> "Alice".equals(Phone.get(name, "text")));
    }

    @Test
    public void cancelInTheTextBoxLeavesTheFieldEmpty() throws Exception {
        Phone phone = signInPage(Phone.freshHome());
        phone.choose(phone.string(72));
        phone.choose(phone.string(70));
        // After the text box is left with string 70, the next edit must find no text, since a
        // placeholder does not count as input.
        assertEquals("the placeholder is no input", "", phone.edit("alice"));
    }

    @Test
    public void termsPageOpensTheTermsAndAcceptSignsIn() throws Exception {
        Phone phone = signInPage(Phone.freshHome());
        // Taken before the sign-in, so the wait below sees only the request made by choosing
        // string 84.
        Vector urls = Phone.platformRequests();
        phone.signIn("alice", "alice1");
        phone.pageOf("MainMenuScreen");
        phone.choose(phone.string(84));
        Object jad = Phone.call(phone.type("JadSettings"), "getInstance");
        Phone.waitFor("the terms page", () -> urls.size() == 1);
        // The opened URL must start with the terms URL from JadSettings followed by a c parameter.
        assertTrue(((String) urls.elementAt(0)).startsWith(Phone.call(jad, "getTermsUrl") + "&c="));
        phone.key(Canvas.DOWN);
        phone.choose(phone.string(81));
        phone.connected();
    }

    @Test
    public void cancelStopsTheSignIn() throws Exception {
        Phone phone = signInPage(Phone.freshHome());
        // A socket that accepts connections but answers nothing, so the sign-in request hangs
        // while the loading page shows.
        ServerSocket gate = new ServerSocket(0);
        proxy(String.valueOf(gate.getLocalPort()));
        phone.signIn("alice", "alice1");
        phone.pageOf("MainMenuScreen");
        phone.key(Canvas.DOWN);
        phone.choose(phone.string(81));
        phone.pageOf("LoadingScreen");
        // Returns once the phone's request has connected, so the cancel below happens while the
        // sign-in is in flight.
        Socket in = gate.accept();
        phone.choose(phone.string(70));
        // The held sign-in reaches the stand-in only now, and its answer is dropped.
        Socket out = new Socket("127.0.0.1", Integer.parseInt(proxyPort));
        relay(in, out);
        relay(out, in);
        message(phone, 7);
        // State 0 is expected once the cancelled sign-in has been dropped.
        assertEquals(0, phone.sessionState());
        gate.close();
    }

    private static void relay(Socket from, Socket to) {
        new Thread(() -> {
            try {
                InputStream i = from.getInputStream();
                OutputStream o = to.getOutputStream();
                // Copies one byte at a time and flushes after each one, so no bytes wait in a
                // buffer. Either side closing ends the thread quietly.
                for (int n; (n = i.read()) >= 0; o.flush()) o.write(n);
            } catch (IOException e) {
            }
        }).start();
    }

    @Test
    public void staySignedInSignsInAgainAfterARestartWithoutThePassword() throws Exception {
        File home = Phone.freshHome();
        Phone phone = signInPage(home);
        phone.edit("alice");
        phone.key(Canvas.DOWN);
        phone.edit("alice1");
        phone.key(Canvas.DOWN);
        phone.choose(phone.string(81)); // opens the stay-signed-in list at "No"
        phone.key(Canvas.UP);
        phone.choose(phone.string(81)); // "Yes"
        phone.key(Canvas.DOWN);
        phone.choose(phone.string(81));
        phone.pageOf("MainMenuScreen");
        phone.key(Canvas.DOWN);
        phone.choose(phone.string(81));
        phone.connected();
        File tokens = new File(StandIn.proxy(), "tokens.properties");
        // The number of token lines after the first sign-in, which the restarted phone must not
        // increase.
        long logins = Files.readAllLines(tokens.toPath()).size();

        Phone restarted = new Phone(home);
        // The restarted Phone connects without any input, using the session stored because stay
        // signed in was Yes.
        restarted.connected();
        assertEquals("no new login", logins, Files.readAllLines(tokens.toPath()).size());
    }

    @Test
    public void stringsComeFromTheUsEnglishFileForEnUsAndForOtherLocales() throws Exception {
        // Both en-US and a plain en locale must end up with the en-US strings.
        for (String locale : new String[] {"en-US", "en"}) {
            Phone.locale(locale);
            Phone phone = signInPage(Phone.freshHome());
            assertEquals("en-US", Phone.call(phone.type("Localization"), "getLocale"));
            // Line 1 holds the count, so string 11 (Sign in) is on line 13.
            String signIn = Files.readAllLines(new File("src/main/resources/en-US/strings.txt").toPath()).get(12);
            assertTrue(Phone.texts(phone.page()).contains(signIn));
        }
    }

    @Test
    public void aPhoneReportingNoLocaleGetsTheUsEnglishStrings() throws Exception {
        // Clears the locale the emulator reports to the MIDlet, so the lookup falls back to en-US.
        org.microemu.app.util.MIDletSystemProperties.setProperty("microedition.locale", null);
        Phone phone = signInPage(Phone.freshHome());
        assertEquals("en-US", Phone.call(phone.type("Localization"), "getLocale"));
    }

    @Test
    public void withoutTheRatPropertyThePhoneIsNotSupportedAndOkQuits() throws Exception {
        // Without the rat property the MIDlet shows message 4, and OK then makes it quit, which
        // leaves its display field null.
        System.clearProperty("com.sonyericsson.net.rat");
        Phone phone = new Phone(Phone.freshHome());
        phone.itemCommand(phone.string(81));
        assertTrue(Phone.texts(phone.pageOf("MenuScreen")).contains(phone.string(4)));
        phone.choose(phone.string(79));
        Phone.waitFor("the MIDlet to quit", () -> Phone.get(phone.midlet, "display") == null);
    }

    @Test
    public void backGoesToThePreviousPageAndThenToTheStandbyScreen() throws Exception {
        Phone phone = signInPage(Phone.freshHome());
        Object login = phone.page();
        phone.signIn("alice", "alice1");
        phone.pageOf("MainMenuScreen");
        phone.choose(phone.string(69));
        // The first Back (string 69) must return to the same SignInScreen object that was shown
        // before.
        Phone.waitFor("the sign-in page", () -> phone.page() == login);
        phone.choose(phone.string(69));
        Phone.waitFor("no page", () -> phone.page() == null);
        assertEquals("HomeScreen", phone.idlePage().getClass().getSimpleName());
        // After leaving with Back, the session must not be in state 4.
        assertFalse(phone.sessionState() == 4);
    }
}
