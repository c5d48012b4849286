/*
 * Lazily created singleton holding the JAD attributes the app reads. The constructor lists ten
 * typed entries, each with an id, an attribute key and a default value, and passes them to open
 * under one store name. Each getter then reads its value by the same id. Ids 5 and 6, the proxy
 * address and port, have no getter in this class.
 */
package unnamed;

import java.util.Vector;

public final class JadSettings extends ComponentBase
{
  private static JadSettings instance = null;

  public static JadSettings getInstance()
  {
    // The first call builds and opens the settings; later calls return that same object.
    if (instance == null)
    {
      instance = new JadSettings();
    }

    return instance;
  }

  private JadSettings()
  {
    Vector settings = new Vector();
    settings.addElement(new NumericAttribute(this, 1, "MySpace-Default-Update-Interval", 0));
    settings.addElement(new LabeledItem(this, 2, "MySpace-Upgrade-Base-URL", "http://updates.example/app"));
    settings.addElement(new ConfigFlag(this, 3, "MySpace-Allow-National-Roaming", false));
    settings.addElement(new ConfigFlag(this, 4, "MySpace-Display-Roaming-Warnings", true));
    settings.addElement(new LabeledItem(this, 5, "Operator-Proxy-Address", ""));
    settings.addElement(new LabeledItem(this, 6, "Operator-Proxy-Port", ""));
    settings.addElement(new NumericAttribute(this, 7, "MySpace-Bytes-Loaded-Report-Interval", 0));
    settings.addElement(new LabeledItem(this, 8, "MySpace-Bytes-Loaded-Report-Url", "http://collector.example/datareceive.php"));
    settings.addElement(new NumericAttribute(this, 9, "MySpace-Diskcache-Lifetime", 2592000));
    settings.addElement(new LabeledItem(this, 10, "MySpace-Terms-URL", "http://m.myspace.com/settings/terms.wap?bfd=offdeck"));
    // The getters below look entries up by the ids given here, so changing an id means changing it
    // in both places.
    this.open("MS_JAD_SETTINGS", settings);
  }

  public final int getDefaultUpdateInterval()
  {
    return this.getInt(1);
  }

  public final String getUpdateCheckUrl()
  {
    return this.getString(2);
  }

  public final boolean isAllowNationalRoaming()
  {
    return this.getBoolean(3);
  }

  public final boolean isDisplayRoamingWarnings()
  {
    return this.getBoolean(4);
  }

  public final int getBytesLoadedReportInterval()
  {
    return this.getInt(7);
  }

  public final String getBytesLoadedReportUrl()
  {
    return this.getString(8);
  }

  public final int getDiskcacheLifetime()
  {
    return this.getInt(9);
  }

  public final String getTermsUrl()
  {
    return this.getString(10);
  }
}
