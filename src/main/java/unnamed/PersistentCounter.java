/*
 * Keeps one int that is stored as its decimal text in a record, written through RecordStoreCache
 * for this task's mode and parsed back when loaded. Subclasses supply the default value and decide
 * which values count as ready. getValue and setValue are synchronized, while isReady reads the
 * field directly.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

public abstract class PersistentCounter extends RecordTask {

  private int value;
  private final RecordStoreCache store;


  public abstract boolean isValid(int value);
  public abstract int getDefaultValue();

  public PersistentCounter(RecordStoreCache store, int mode) {
    super(mode);
    this.store = store;
  }

  public final boolean saveRecord(RecordStore recordStore, boolean adding) {
    return RecordStoreCache.writeRecordFor(this.store, recordStore, super.mode, String.valueOf(this.value).getBytes(), adding);
  }

  public final boolean loadRecord(RecordStore recordStore) {
    byte[] data;
    if ((data = this.store.readRecord(recordStore, super.mode)) == null) {
      return false;
    }
    try {
      // Text that does not parse returns false and leaves the previous value unchanged.
      this.value = Integer.parseInt(new String(data));
      return true;
    } catch (Throwable e) {
      return false;
    }
  }

  public final synchronized int getValue() {
    return this.value;
  }

  public final synchronized void setValue(int value) {
    this.value = value;
  }

  public final void resetToDefault() {
    setValue(getDefaultValue());
  }

  public final boolean isReady() {
    return isValid(this.value);
  }

}
