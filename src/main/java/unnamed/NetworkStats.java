package unnamed;

public final class NetworkStats
{
    /**
     * Null until initLogger runs, and until then the add methods drop their counts. Key 1 counts
     * received bytes, key 2 sent bytes.
     */
    static CounterMap logger;
    public String endpoint;

    public static synchronized void initLogger(final String s) {
        NetworkStats.logger = new CounterMap(s);
    }

    public static void addReceived(final int n) {
        if(NetworkStats.logger != null) {
            NetworkStats.logger.increment(1, n);
        }
    }

    public static void addSent(final int n) {
        if(NetworkStats.logger != null) {
            NetworkStats.logger.increment(2, n);
        }
    }
}
