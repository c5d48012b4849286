package unnamed;

/**
 * Takes a page's Back: goBack from the pages' own commands, onBack from the option lists.
 */
public interface BackHandler {
    void goBack();

    void onBack();
}
