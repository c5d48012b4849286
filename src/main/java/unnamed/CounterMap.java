package unnamed;

import java.util.Vector;

/**
 * A RecordStoreCache that handles two signed <code>int</code> counters.
 */
public final class CounterMap extends RecordStoreCache {
  /**
   * Constructor.
   * 
   * @param name the name of the RecordStore.
   */
  public CounterMap(String name) {
    Vector ranges = new Vector();
    ranges.addElement(new SelectionRange(this, 1));
    ranges.addElement(new SelectionRange(this, 2));
    super.open(name, ranges);
  }
  
  /**
   * Increments one of the counters by a given amount.
   * 
   * @param id Which counter you will be updating.
   * @param amount value by how much you want to change the value.
   */
  final synchronized void increment(int id, int amount) {
    int value = getInt(id);
    value += amount;
    setInt(id, value);
  }
  
  /**
   * Returns the value of a counter and sets it to zero.
   * 
   * @param id what counter you want to read out and reset.
   * 
   * @return the value of the counter that you wanted.
   */
  final synchronized int consume(int id) {
    int value = getInt(id);
    setInt(id, 0);
    return value;
  }
}
