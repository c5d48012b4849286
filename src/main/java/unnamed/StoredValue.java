/*
 * Holds one string setting that a RecordStoreCache saves and loads under super.mode. A null value
 * becomes an empty string when it is set, and empty stored data loads as an empty string.
 * resetToDefault takes the value from the subclass's defaultValue.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

public abstract class StoredValue extends RecordTask
{
    private String value;
    private final RecordStoreCache storage;
    
    public StoredValue(RecordStoreCache     store, int id)
    {
        super(id);
        this.storage = store;
    }
    
    /**
     * Writes the value's bytes in the platform default encoding, the same one loadRecord decodes
     * with.
     */
    public final boolean saveRecord(RecordStore destinationStore, boolean adding)
    {
        return RecordStoreCache.writeRecordFor(
            this.storage, destinationStore,
            super.mode, this.value.getBytes(),
            adding);
    }

    public final boolean loadRecord(RecordStore sourceStore)
    {
        byte[] data;
        // A missing record or a decoding error returns false and leaves the previous value in
        // place.
        if ((data =  this.storage.readRecord(sourceStore,  super.mode)) == null)
            return false;
        try
        {
            this.value = data.length == 0 ? "" : new String(data);
            if (this.value == null)
                this.value = "";
            return true;
        }
        catch (Throwable ex) {}
        return false;
    }
    
    public final synchronized String getValue()
    {
        return this.value;
    }

    public final synchronized void setValue(String v)
    {
        this.value = (v == null ? "" : v);
    }
    
    public final void resetToDefault()
    {
        this.setValue(this.defaultValue());
    }
    
    public abstract String defaultValue();

    public final boolean isReady()
    {
        return true;
    }
}
