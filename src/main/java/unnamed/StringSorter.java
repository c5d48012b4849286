/*
 * Sorts items in place by insertion sort, using String.compareTo, so order is case-sensitive by
 * UTF-16 code unit. Equal strings keep their relative order.
 */
package unnamed;

import java.util.Vector;

/**
 * Sorts its strings in ascending order.
 */
final class StringSorter {
    public Vector items;

    StringSorter(int capacity) {
        items = new Vector(capacity);
    }

    final void sort() {
        for (int i = 1; i < items.size(); i++) {
            String s = (String) items.elementAt(i);
            int j = i;
            for (; j > 0 && ((String) items.elementAt(j - 1)).compareTo(s) > 0; j--) {
                items.setElementAt(items.elementAt(j - 1), j);
            }
            items.setElementAt(s, j);
        }
    }
}
