package unnamed;

/**
 * Starts MicroEmulator's headless host once per test JVM, so that lcdui images and fonts and the
 * record stores work in tests.
 */
final class Emulator {
    private static boolean started;

    static synchronized void start() {
        if (!started) {
            System.setProperty("java.awt.headless", "true");
            org.microemu.app.Headless.main(new String[0]);
            started = true;
        }
    }
}
