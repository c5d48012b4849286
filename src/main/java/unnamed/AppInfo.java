/*
 * Reads the MIDlet-Version application property once, when the class loads, and uses 1.0.0 if it
 * is absent.
 */
package unnamed;

public final class AppInfo {

  public static final String version;

  static {
    String value = MidletHolder.getAppProperty("MIDlet-Vendor");
    value = MidletHolder.getAppProperty("MIDlet-Version");
    version = value == null ? "1.0.0" : value;
  }
}
