package unnamed;

/**
 * Items that can be put in order; a negative result sorts this item first.
 */
public interface Orderable {
    int compareTo(Object other);
}
