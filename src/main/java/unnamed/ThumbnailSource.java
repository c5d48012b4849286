package unnamed;

/**
 * Type ThemeManager hands itself out as.
 */
public interface ThumbnailSource {
}
