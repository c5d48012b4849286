package unnamed;

/**
 * Told which entry of the options menu was picked; the id is the entry's string id.
 */
public interface Callback {
    void onMenuSelected(int item);
}
