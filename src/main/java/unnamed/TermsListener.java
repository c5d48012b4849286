package unnamed;

/**
 * Told when the user accepts the terms of use.
 */
public interface TermsListener {

    /**
     * Called when Accept is chosen on the terms page.
     */
    void onTermsAccepted();
}
