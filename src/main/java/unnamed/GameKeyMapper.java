/*
 * Single-method contract turning a raw key code into an int game action.
 */
package unnamed;

public interface GameKeyMapper
{
    int getGameAction(final int keyCode);
}
