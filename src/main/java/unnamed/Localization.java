/*
 * Keeps a single string table for the current locale, read from a per-locale resource file, and
 * tells registered listeners each time a new table is loaded. loadLocale first reads the language
 * list when it is empty. It then tries the preferred locale, the device locale and "en-US" in that
 * order, each in full and then by its first two characters, and stops at the first one that loads.
 * Until a table is loaded, getString returns placeholders.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class Localization {
  private static String[] strings = null;
  private static String currentLocale = null;
  private static Vector languages = new Vector();
  /**
   * Null until the first addListener creates it; notifyListeners checks for null before walking
   * it.
   */
  private static Vector listeners = null;
  
  public static void addListener(LocaleListener callback) {
    if (listeners == null)
      listeners = new Vector();
    listeners.addElement(callback);
  }
  
  public static void removeListener(LocaleListener callback) {
    listeners.removeElement(callback);
  }
  
  private static void notifyListeners() {
    if (listeners != null)
      for (int i = 0; i < listeners.size(); i++)
        ((LocaleListener)listeners.elementAt(i)).refresh();
  }
  
  public static void loadLocale(String preferredLocale, boolean resetCurrent) {
    // The list starts empty, so the file is read on the first call, and read again on later calls
    // while it still yields no entries.
    if (languages == null || languages.size() <= 0) {
      InputStream in = null;
      if ((in = openResource("/languageInfo.txt")) != null) {
        languages = new Vector();
        // Only the bytes returned by one read call are parsed, at most 4096. They are split into
        // lines on '\n', then each line on ';'. Lines with fewer than three fields are skipped.
        byte[] buf = new byte[4096];
        try {
          int length = in.read(buf);
          in.close();
          String[] lines;
          if ((lines = TextUtils.split(new String(buf, 0, length, "UTF-8"), '\n')) != null) {
            for (int i = 0; i < lines.length; i++) {
              String[] s;
              if ((s = TextUtils.split(lines[i], ';')) != null && s.length >= 3) {
                LanguageEntry language = new LanguageEntry();
                s[0].trim();
                s[1].trim();
                s[2].trim().equalsIgnoreCase("true");
                languages.addElement(language);
              }
            }
          }
        } catch (Throwable t) {
          // A failure only prints the trace, and the locale search below still runs.
          t.printStackTrace();
        }
      }
    }
    
    boolean localeSet = false;
    // For example, a preferred "de-AT" that has no file is retried as "de". After that the device
    // locale is tried, then "en-US" and then "en". The loop ends as soon as one call to setLocale
    // returns true.
    for (int i = 0; i < 3 && !localeSet; i++) {
      String targetLocale;
      switch (i) {
        case 0:
          targetLocale = preferredLocale;
          break;
        case 1:
          targetLocale = System.getProperty("microedition.locale");
          break;
        default:
          targetLocale = "en-US";
      }
      if (targetLocale != null && targetLocale.length() > 0) {
        if ((localeSet = setLocale(targetLocale, false)) == false) {
          // Retries with the language prefix, so "fr-CA" becomes "fr".
          localeSet = setLocale(targetLocale.substring(0, 2), false);
        }
      }
    }
  }
  
  /**
   * Two spaces selects the device locale. Returns false when the device reports none, when the
   * locale is already current (case-insensitive) and forceReload is not set, or when its file is
   * missing. Listeners are notified whenever strings are loaded.
   */
  public static boolean setLocale(String newLocale, boolean forceReload) {
    if (newLocale.equals("  "))
      newLocale = System.getProperty("microedition.locale");
    if (newLocale == null || !forceReload && newLocale.equalsIgnoreCase(currentLocale))
      return false;
    String[] newStrings;
    // For "fr" the path is "/fr/strings.txt". A missing file, or one whose count line is never
    // completed, gives null here.
    if ((newStrings = readStrings(openResource("/" + newLocale + "/strings.txt"))) == null)
      return false;
    currentLocale = newLocale;
    strings = newStrings;
    notifyListeners();
    return true;
  }
  
  public static String getLocale() {
    return currentLocale;
  }
  
  public static String getString(int index) {
    // Gives "?77?" for index 77 when no table is loaded or the index is out of range.
    return strings != null && index >= 0 && index < strings.length ? strings[index] : "?" + index + "?";
  }
  
  private static InputStream openResource(String fn) {
    try {
      InputStream in;
      // A leading '/' resolves the name from the class path root. A missing resource and any
      // thrown error both end in null.
      if ((in = fn.getClass().getResourceAsStream(fn)) == null) {
        throw new IOException("File not found: " + fn);
      }
      return in;
    } catch (Throwable t) {
    }
    return null;
  }
  
  /**
   * Carriage returns are skipped and lines longer than 4096 bytes are truncated. A final line
   * without a newline is dropped. On any exception the stream is closed and the strings parsed so
   * far are returned.
   */
  private static String[] readStrings(InputStream in) {
    byte[] buf = new byte[4096];
    String[] result = null;
    if (in != null) {
      int c;
      try {
        int index = 0;
        int offset;
        String s;
        // The first line holds the number of strings that follow
        for (offset = 0; (c = in.read()) != -1; ) {
          if (c != 13) {
            if (c == 10) {
              s = new String(buf, 0, offset, "UTF-8");
              if (result == null) {
                // If the first line is not a number, a NumberFormatException is thrown and result
                // stays null. Lines beyond the count overflow the array, which also ends parsing
                // through the catch.
                result = new String[Integer.parseInt(s)];
              } else {
                result[index++] = s;
              }
              offset = 0;
            } else if (offset < 4096) {
              buf[offset++] = (byte)c;
            }
          }
        }
        in.close();
      } catch (Throwable t) {
        try {
          in.close();
        } catch (Throwable ignore) {
        }
      }
    }
    return result;
  }
}
