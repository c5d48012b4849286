package unnamed;

/**
 * A model that can be reset, updated and queried by key code.
 */
public interface MenuModel {

    /**
     * Resets the model.
     */
    boolean reset();

    /**
     * Updates the model.
     */
    int tick();

    /**
     * Returns the entry for the given key code.
     *
     * @param keyCode the key code to look up.
     */
    ListEntry isHeld(int keyCode);

    /**
     * Releases all held entries.
     */
    boolean releaseAll();
}
