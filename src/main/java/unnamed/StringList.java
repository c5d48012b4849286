/*
 * Keeps strings in order in a public Vector, appending at the end and reading by index.
 */
package unnamed;

import java.util.Vector;

public final class StringList {
   public Vector items = new Vector();

   public final void add(String value) {
      this.items.addElement(value);
   }

   public final String get(int index) {
      return (String)this.items.elementAt(index);
   }
}
