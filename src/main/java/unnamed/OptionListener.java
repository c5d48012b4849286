package unnamed;

/**
 * Told the value picked in a settings list; setting is the list's id.
 */
public interface OptionListener {
    void onSettingChanged(int setting, int value);
}
