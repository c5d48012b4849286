/*
 * Abstract base that adds no members of its own to RecordStoreCache.
 */
package unnamed;

public abstract class ComponentBase extends RecordStoreCache {
}
