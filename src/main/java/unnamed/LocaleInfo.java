/*
 * Reads device details once, in the static initializer, from system properties, with a fixed
 * default for each missing property. It gathers the subscriber number, the IMEI, the Java platform
 * string with its numeric version, whether a network RAT property is absent, and the platform
 * family. getLocale turns the device locale into a language-region tag.
 */
package unnamed;

import java.util.Hashtable;

public final class LocaleInfo
{
    /**
     * Maps two-letter codes to full tags. getLocale consults it only when the device locale has no
     * hyphen.
     */
    private static Hashtable localeMap;
    public static final String subscriberNumber;
    public static final String imei;
    public static final String platform;
    public static final int[] platformVersion;
    public static final boolean noRatProperty;
    public static final String platformFamily;

    static
    {
        (localeMap = new Hashtable()).put("cs", "cs-CZ");
        localeMap.put("da", "da-DK");
        localeMap.put("de", "de-DE");
        localeMap.put("el", "el-GR");
        localeMap.put("en", "en-GB");
        localeMap.put("es", "es-ES");
        localeMap.put("fr", "fr-FR");
        localeMap.put("hu", "hu-HU");
        localeMap.put("it", "it-IT");
        localeMap.put("pl", "pl-PL");
        localeMap.put("pt", "pt-PT");
        localeMap.put("pb", "pb-BR");
        localeMap.put("ro", "ro-RO");
        localeMap.put("sv", "sv-SE");
        localeMap.put("xl", "es-LA");
        localeMap.put("zs", "zh-CN");
        localeMap.put("zt", "zh-TW");
        localeMap.put("zh", "zh-HK");
        localeMap.put("no", "nb-NO");
        localeMap.put("bg", "bg-BG");
        localeMap.put("nl", "nl-NL");

        String rawNumber;
        subscriberNumber =
                (rawNumber = System.getProperty("com.sonyericsson.sim.subscribernumber")) != null ? rawNumber : "";

        String rawImei;
        // Kept only when the value starts with "IMEI ", and that prefix is cut off. Otherwise the
        // value is empty.
        imei = (rawImei = System.getProperty("com.sonyericsson.imei")) != null && rawImei.startsWith("IMEI ") ? rawImei.substring(5) : "";

        String rawPlatform;
        platform = (rawPlatform = System.getProperty("com.sonyericsson.java.platform")) != null ? rawPlatform : "JP-8.4.1";

        int[] rawVersion = new int[3];
        String versionSource;
        rawVersion[0] = 8;
        rawVersion[1] = 4;
        rawVersion[2] = 1;
        // platform is never null here because of its default, so only the "JP-" prefix decides.
        // "JP-8.4.1" splits on dots into {8, 4, 1}, and any other value gets the fixed {8, 4, 1}.
        platformVersion = (versionSource = platform) != null && versionSource.startsWith("JP-")

                ? TextUtils.splitInts(versionSource.substring(3), '.')

                : rawVersion;

        noRatProperty = System.getProperty("com.sonyericsson.net.rat") == null;
        platformFamily = readPlatformFamily();
        String family = readPlatformFamily();
        String prefix = "SonyEricsson";
        if (family.startsWith(prefix))
        { family.substring(prefix.length());
        }
        readPlatformName();
    }

    /**
     * Cuts at the first '/', so "Name/1.0" becomes "Name". A slash at index 0, or no slash, leaves
     * the name whole.
     */
    private static String readPlatformFamily()
    { int slashIndex;
      String platformName = readPlatformName();
      if ((slashIndex = platformName.indexOf("/")) > 0)
        {
          platformName = platformName.substring(0, slashIndex);
        }
      return platformName;
    }

    private static String readPlatformName()
    { String platform;
      if ((platform = System.getProperty("microedition.platform")) == null)
        {
          platform = "SonyEricssonJ2ME/1.0";
        }
      return platform;
    }

    /**
     * A tag with a hyphen passes through. A bare code is looked up, so "de" gives "de-DE" and an
     * unknown code gives "en-US". A missing property also gives "en-US".
     */
    public static String getLocale()
    { String rawLocale;
      String locale;
      if ((rawLocale = System.getProperty("microedition.locale")) == null)
        {
          rawLocale = "en-US";
        }
      if (rawLocale.indexOf('-') == -1)
        {
          if ((locale = (String) localeMap.get(rawLocale)) == null)
            {
              locale = "en-US";
            }
          rawLocale = locale;
        }
      return rawLocale;
    }
}
