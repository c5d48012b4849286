/*
 * Abstract menu item that only passes its screen on to MenuItem.
 */
package unnamed;

public abstract class AbstractRecord extends MenuItem {
    public AbstractRecord(BaseScreen screen) {
        super(screen);
    }
}
