/*
 * Persistent counter whose default is 0 and which accepts any non-negative value but rejects
 * negatives.
 */
package unnamed;

final class SelectionRange extends PersistentCounter
{
    public SelectionRange(final CounterMap counterMap, final int n) {
        super(counterMap, n);
    }

    @Override
    public final int getDefaultValue() {
        return 0;
    }

    @Override
    public final boolean isValid(final int n) {
        return n >= 0;
    }
}
