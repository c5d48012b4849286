/*
 * Hands out copies of two Vectors, primary and secondary, each made while holding lock, so later
 * changes to a Vector do not appear in a copy already returned.
 */
package unnamed;

import java.util.Vector;

public final class VectorSnapshot {
  Vector primary = new Vector();
  Vector secondary = new Vector();
  
  Object lock = new Object();
  
  public final Vector snapshotSecondary() {
    Vector vector;
    synchronized(lock) {
      int size = secondary.size();
      vector = new Vector(size);
      // Only the Vector is copied, and the elements are shared with the original.
      for(int i = 0; i < size; i++) {
        vector.addElement(secondary.elementAt(i));
      }
    }
    return vector;
  }
  
  public final Vector snapshotPrimary() {
    Vector vector;
    synchronized(lock) {
      int size = primary.size();
      vector = new Vector(size);
      for(int i = 0; i < size; i++) {
        vector.addElement(primary.elementAt(i));
      }
    }
    return vector;
  }
}
