/*
 * Starts the program in a fresh home, checks that the standby item shows a HomeScreen whose button
 * texts include string 11, then fires the item command labelled with string 81 and waits for the
 * game canvas and a SignInScreen page.
 */
package unnamed;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest {
    @BeforeClass
    public static void phone() {
        Phone.defaults();
    }

    @Test
    public void idleItemShowsSignInAndItBringsUpTheLoginPage() throws Exception {
        Phone phone = new Phone(Phone.newHome());
        phone.paints();
        Object home = phone.idlePage();
        assertEquals("unnamed.HomeScreen", home.getClass().getName());
        assertTrue(Phone.texts(Phone.get(home, "button")).contains(phone.string(11)));

        phone.itemCommand(phone.string(81));
        Phone.waitFor("the Canvas", () -> phone.current() == Phone.get(Phone.get(phone.midlet, "game"), "canvas"));
        assertEquals("unnamed.SignInScreen", phone.page().getClass().getName());
        // This is an identity check: the item must show the very HomeScreen object seen before,
        // not a new one.
        Phone.waitFor("the home page back on the item", () -> phone.idlePage() == home);
    }
}
