package unnamed;

/**
 * Told when a list item (button, radio button, text item) is activated.
 */
public interface IntListener {
    void onItemSelected(ListEntry item);
}
