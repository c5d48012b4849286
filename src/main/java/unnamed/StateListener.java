package unnamed;

/**
 * Receives results.
 */
public interface StateListener {

    /**
     * Receives the checker that produced the result, and whether an update is available.
     */
    void onResult(AppUpdateChecker checker, boolean available);
}
