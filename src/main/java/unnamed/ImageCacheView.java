package unnamed;

/**
 * An image cache whose network loads can be allowed or refused.
 */
public interface ImageCacheView {
    void setEnabled(boolean enabled);
}
