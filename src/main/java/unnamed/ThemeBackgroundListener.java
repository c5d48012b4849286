package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Theme data of ThemeManager. Only made when the handset's theme classes exist; without them
 * there is no theme to follow, so there is no background image and no theme to listen to.
 */
final class ThemeBackgroundListener {
    AvatarUpdateListener listener;
    ThemeBackgroundListener theme;

    ThemeBackgroundListener(ThemeManager manager) {
    }

    Image getBackgroundImage() {
        return null;
    }

    void setThemeListener(ThemeBackgroundListener l) {
    }
}
