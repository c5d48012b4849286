package unnamed;

/**
 * A list of entries, one of them selected, whose selection steps back and forth.
 */
public interface MenuModel {

    /**
     * Selects the previous focusable entry; false when there is none.
     */
    boolean selectPrevious();

    /**
     * Returns the number of entries.
     */
    int getItemCount();

    /**
     * Returns the entry at the given index, or null outside the list.
     *
     * @param index the entry's place in the list.
     */
    ListEntry getItem(int index);

    /**
     * Selects the next focusable entry; false when there is none.
     */
    boolean selectNext();
}
