/*
 * Receives a result identified by an id, together with string arguments.
 */
package unnamed;

public interface ResultCallback
{
    void onResult(int id, String[] args);
}
