package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * One settings value kept in record number mode of a RecordStoreCache.
 */
public abstract class RecordTask {
    final int mode;

    RecordTask(int mode) {
        this.mode = mode;
    }

    public abstract boolean saveRecord(RecordStore rs, boolean adding);

    public abstract boolean loadRecord(RecordStore rs);

    public abstract boolean isReady();

    public abstract void resetToDefault();
}
