/*
 * Starts the MIDlet signed out with a pending launched_from_folder request, signs in, then hands
 * the running MIDlet that request again, a show_inbox request and a video file, and checks that
 * none leaves a page open over the idle item.
 */
package unnamed;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertNull;

/** The other content-handler entry points: launched from folder, show inbox and video. */
public class FolderLaunchTest {
    private static final String ACTION = "facebook"; // the action scheme PlatformActionHandler checks

    @BeforeClass
    public static void phone() {
        Phone.defaults();
    }

    @Test
    public void launchedFromFolderAsksForSignInOnlyWhenSignedOut() throws Exception {
        Phone phone = HandOverTest.start(Phone.newHome(), ACTION + "://launched_from_folder", ACTION + "/action", "launched_from_folder");
        Phone.waitFor("the Canvas", () -> phone.current() == Phone.get(Phone.get(phone.midlet, "game"), "canvas"));
        HandOverTest.signIn(phone);
        HandOverTest.feed(phone);
        HandOverTest.request(phone, ACTION + "://launched_from_folder", ACTION + "/action", "launched_from_folder");
        HandOverTest.request(phone, ACTION + "://show_inbox", ACTION + "/action", "show_inbox");
        HandOverTest.request(phone, "file:///c:/other/clip.3gp", "video/3gpp");
        // A null page means the idle item alone is shown after all three requests.
        assertNull(phone.page());
    }
}
