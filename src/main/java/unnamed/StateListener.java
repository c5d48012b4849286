package unnamed;

/**
 * Receives results.
 */
public interface StateListener {

    /**
     * Receives the checker that produced the result, together with the isDownloading flag.
     */
    void onResult(AppUpdateChecker result, boolean isDownloading);
}
