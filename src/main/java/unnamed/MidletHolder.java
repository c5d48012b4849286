/*
 * Static holder for the MIDlet. setMidlet must run before getAppProperty, which otherwise
 * dereferences null.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public final class MidletHolder {
    private static MIDlet midlet;

    static {
        MidletHolder.midlet = null;
    }

    public static void setMidlet(final MIDlet midlet) {
        MidletHolder.midlet = midlet;
    }

    public static String getAppProperty(final String s) {
        return MidletHolder.midlet.getAppProperty(s);
    }
}
