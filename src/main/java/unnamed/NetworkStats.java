package unnamed;

public final class NetworkStats
{
    /**
     * Null until initCounters runs, and until then the add methods drop their counts. Key 1 counts
     * received bytes, key 2 sent bytes.
     */
    static CounterMap counters;
    public String endpoint;

    public static synchronized void initCounters(final String storeName) {
        NetworkStats.counters = new CounterMap(storeName);
    }

    public static void addReceived(final int n) {
        if(NetworkStats.counters != null) {
            NetworkStats.counters.increment(1, n);
        }
    }

    public static void addSent(final int n) {
        if(NetworkStats.counters != null) {
            NetworkStats.counters.increment(2, n);
        }
    }
}
