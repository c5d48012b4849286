/*
 * Singleton over a record store. The constructor builds seventeen stored-value objects, each given
 * this store, and passes them with the store name to open. Getters and setters go through the
 * inherited getString, getInt and getBoolean. setUpdateInterval and setStaySignedIn write only on
 * change and then notify registered IndexListeners with types 2 and 1. A default update interval
 * is held in a static field, apart from the stored slots.
 */
package unnamed;

import java.util.Vector;

/**
 * Singleton settings cache backed by the "MS_RECORD_STORE" record store. Each getter and setter
 * addresses a fixed integer slot.
 */
public final class SettingsStore
extends RecordStoreCache
implements ProfileData
{
    /**
     * Created on the first openStore call, and later calls return the same object.
     */
    private static SettingsStore instance = null;
    private Vector listeners;

    public static SettingsStore openStore()
    { if (instance == null )
        {
          instance = new SettingsStore();
        }
      return instance;
    }

    /**
     * The vector goes to open only after every object has been built and added.
     */
    private SettingsStore()
    { this.listeners = new Vector();
      Vector v = new Vector();
      v.addElement(new BlankTextItem(this));
      v.addElement(new ImageCommand(this));
      v.addElement(new EmptyNameProvider(this));
      v.addElement(new TabZeroState(this));
      v.addElement(new ExitCommand(this));
      v.addElement(new StaticOverlay(this));
      v.addElement(new ConstantTrueItem(this));
      v.addElement(new EmptyItem(this));
      v.addElement(new KeyHandler(this));
      v.addElement(new EmptyStringRecord(this));
      v.addElement(new ReadOnlySlot(this));
      v.addElement(new HeaderCommand(this));
      v.addElement(new EmptyEntry(this));
      v.addElement(new BlankTitleItem(this));
      v.addElement(new PercentSlider(this));
      v.addElement(new AlwaysEnabledItem(this));
      v.addElement(new PairedOption(this));
      open("MS_RECORD_STORE", v);
    }

    /**
     * A listener already present (by equals) is not added twice, so it receives each notification
     * once.
     */
    public final void addListener(IndexListener listener)
    { if (!(this.listeners.contains(listener)))
        {
          this.listeners.addElement(listener);
        }
    }

    /**
     * Removing a listener that was never added has no effect.
     */
    public final void removeListener(IndexListener listener)
    {
      this.listeners.removeElement(listener);
    }

    /**
     * Calls listeners in registration order, on the caller's thread.
     */
    private void notifyListeners(int type)
    { for (int i = 0; i < this.listeners.size(); i += 1)
        {
          ((IndexListener) this.listeners.elementAt(i)).onIndexChanged(type);
        }
    }

    public final String getUserId()
    {
      return getString(1);
    }

    public final String getSessionToken()
    {
      return getString(2);
    }

    public final String getTokenSecret()
    {
      return getString(3);
    }

    public final int getTokenExpiry()
    {
      return getInt(4);
    }

    public final int getUpdateInterval()
    {
      return getInt(5);
    }

    public final String getLoginName()
    {
      return getString(8);
    }

    public final int getRoamingAnswer()
    {
      return getInt(9);
    }

    public final String getSubscriberNumber()
    {
      return getString(10);
    }

    public final String getLocale()
    {
      return getString(12);
    }

    public final String getDisplayName()
    {
      return getString(14);
    }

    public final int getPasswordLength()
    {
      return getInt(20);
    }

    public final boolean isAutoSignInAllowed()
    {
      return getBoolean(15);
    }

    public final int getStaySignedIn()
    {
      return getInt(16);
    }

    public final void setUserId(String value)
    {
      setString(1, value);
    }

    public final void setSessionToken(String value)
    {
      setString(2, value);
    }

    public final void setTokenSecret(String value)
    {
      setString(3, value);
    }

    public final void setTokenExpiry(int value)
    {
      setInt(4, value);
    }

    /**
     * Comparing with the stored value first means an unchanged value causes no write or
     * notification. For example, with 30 stored, setting 30 does nothing, while setting 60 writes
     * slot 5 and notifies type 2.
     */
    public final void setUpdateInterval(int value)
    { if (value != getInt(5))
        {
          setInt(5, value);
          notifyListeners(2);
        }
    }

    /**
     * Slot 7 true marks the terms as still to be accepted, and acceptTerms clears it.
     */
    public final void requireTerms()
    {
      setBoolean(7, true);
    }

    public final void acceptTerms()
    {
      setBoolean(7, false);
    }

    public final void setLoginName(String value)
    {
      setString(8, value);
    }

    public final void setRoamingAnswer(int value)
    {
      setInt(9, value);
    }

    public final void setSubscriberNumber(String value)
    {
      setString(10, value);
    }

    public final void setDisplayName(String value)
    {
      setString(14, value);
    }

    public final void setPasswordLength(int value)
    {
      setInt(20, value);
    }

    public final void setAutoSignInAllowed(boolean value)
    {
      setBoolean(15, value);
    }

    /**
     * Same change check as setUpdateInterval, using slot 16 and notification type 1.
     */
    public final void setStaySignedIn(int value)
    { if (value != getInt(16))
        {
          setInt(16, value);
          notifyListeners(1);
        }

    }

    /**
     * This is static and independent of the store instance. It stays -1 until it is set.
     */
    private static int defaultUpdateInterval = -1;

    static int getDefaultUpdateInterval()
    {
      return SettingsStore.defaultUpdateInterval;
    }

    public static void setDefaultUpdateInterval(int interval)
    {
      SettingsStore.defaultUpdateInterval = interval;
    }
}
