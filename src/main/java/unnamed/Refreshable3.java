package unnamed;

/**
 * Something that can be refreshed.
 */
public interface Refreshable3 {

    /**
     * Requests a refresh.
     */
    void refresh();
}
