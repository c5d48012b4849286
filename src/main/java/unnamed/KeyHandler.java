/*
 * A PersistentCounter built with the value 9; it accepts only 0, 1 or 2 and defaults to 0.
 */
package unnamed;

final class KeyHandler extends PersistentCounter
{

    public KeyHandler(SettingsStore settingsstore)
    {
        super(settingsstore, 9);
    }

    public final int getDefaultValue()
    {
        return 0;
    }

    public final boolean isValid(int i)
    {
        switch(i)
        {
        default:
            return false;

        case 0:
        case 1:
        case 2:
            return true;
        }
    }
}
