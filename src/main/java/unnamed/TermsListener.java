package unnamed;

/**
 * Something that can be refreshed.
 */
public interface TermsListener {

    /**
     * Requests a refresh.
     */
    void refresh();
}
