package unnamed;

/**
 * Told by a BaseScreen when its size, and with it the derived bounds, changed.
 */
public interface MenuListener {
    void onSizeChanged();
}
