/*
 * Single-method callback that takes a boolean paused flag and answers with a boolean.
 */
package unnamed;

public interface Confirmable
{
    boolean onLifecycleChange(final boolean paused);
}
