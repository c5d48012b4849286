package unnamed;

/**
 * Host that image caches register with when they have requests waiting
 * to be downloaded.
 */
public interface CacheHost {

    /**
     * Called on every load that leaves a request waiting, so the same view may be registered
     * repeatedly.
     */
    void register(ImageCacheView view);
    
}
