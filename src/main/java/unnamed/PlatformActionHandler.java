package unnamed;

import com.sonyericsson.ms.MsMIDlet;

import javax.microedition.content.Registry;

public final class PlatformActionHandler extends ContentRequestHandler {

    private static PlatformActionHandler instance;

    static {
        instance = null;
    }

    /**
     * Registers this instance as the content-handler server for the running MIDlet's class. If the
     * Registry lookup throws, server stays null and no listener is attached.
     */
    private PlatformActionHandler() {
        this.name = MsMIDlet.getInstance().getClass().getName();
        // register as the content handler server for this MIDlet class
        if (this.server == null) {
            try {
                this.server = Registry.getServer(this.name);
            } catch (Exception e) {}
        }
        if (this.server != null) {
            this.server.setListener(this);
        }
    }

    public static PlatformActionHandler getInstance() {
        if (instance == null) {
            instance = new PlatformActionHandler();
        }
        return instance;
    }

    /**
     * An action URL notifies type 3, 4 or 5, but only when the first argument repeats the
     * action name. A file URL notifies type 1 for PNG or JPEG and type 2 for video, passing a
     * placeholder followed by the URL and content type. The method always returns null.
     */
    protected final String[] handleRequest(String action, String contentType, String[] argument) {
        StringBuffer actions;
        actions = new StringBuffer();
        for (int i = 0; i < argument.length; i += 1) {
            actions.append(new StringBuffer().append(argument[i]).append(",").toString());
        }
        if (action != null && contentType != null && action.startsWith("facebook://") && contentType.equals("facebook/action")) {
            String match = action.substring("facebook://".length());
            if (argument.length > 0 && match.equals(argument[0])) {
                if (match.equals("show_inbox")) {
                    notifyListeners(3, argument);
                } else if (match.equals("show_friends_photos")) {
                    notifyListeners(4, argument);
                } else if (match.equals("launched_from_folder")) {
                    notifyListeners(5, argument);
                }
            }
        } else if (action != null && contentType != null && action.startsWith("file:///")) {
            if (contentType.equals("image/png") || contentType.equals("image/jpeg")) {
                notifyListeners(1, new String[]{"dummy", action, contentType});
            } else if (contentType.startsWith("video/")) {
                notifyListeners(2, new String[]{"dummy", action, contentType});
            }
        }
        return null;
    }
}
