/*
 * Exposes the device theme's background image when the theme API classes exist. The constructor
 * probes for them and only then creates themeData. Otherwise themeData stays null, getImage
 * returns null and isReady returns false. setListener passes a listener through to themeData and
 * registers or clears it on the theme.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

public final class ThemeManager implements ThumbnailSource

{ public static ThumbnailSource getInstance()
    {
      if (instance == null)
        {
          instance = new ThemeManager();
        }

      return instance;
    }

    public final Image getImage()
    {
      return this.themeData != null ? this.themeData.getBackgroundImage() : null;
    }

    public final int getBackgroundColor(Display display)
    {
      return this.themeData != null ? display.getColor(Display.COLOR_BACKGROUND) : display.getColor(Display.COLOR_BACKGROUND);
    }

    public final void setListener(AvatarUpdateListener listener)
    {
      if (this.themeData != null)
        {
          ThemeBackgroundListener data = this.themeData;
          data.listener = listener;
          if (data.theme != null)
            {
              // A null listener unregisters themeData from the theme. A non-null one registers
              // themeData itself, which holds the listener.
              data.theme.setThemeListener(data.listener == null ? null : data);
            }
        }
    }

    public final boolean isReady()
    {
      return this.themeData != null;
    }

    public ThemeManager()
    {
      // theme support is only present on some handsets, so probe for its classes first
      try
        {
          // A missing class shows up as an exception or a linkage error. Both catches swallow it,
          // and themeData stays null.
          Class.forName("com.sonyericsson.theme.Theme");
          Class.forName("com.sonyericsson.theme.ThemeListener");
          Class.forName("com.sonyericsson.theme.ThemeEventData");
          this.themeData = new ThemeBackgroundListener(this);
        }
      catch (Exception exception)
        {
        }
      catch (Throwable exception)
        {
        }
    }

    public static ThemeManager instance;

    private ThemeBackgroundListener themeData;

    public BaseScreen themeSource;
}
