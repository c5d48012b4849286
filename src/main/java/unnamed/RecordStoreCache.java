package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * Keeps settings records in a record store.
 */
public abstract class RecordStoreCache {

	/**
	 * Records by id.
	 */
	private Hashtable records;
    /**
     * The name of the RMS.
     */
    private String storeName;

    /**
     * The highest record id.
     */
    private int maxRecordId;

    /**
     * Initializes the settings store.
     * @param storeName the name of the record store.
     */
    public final void open(String storeName, Vector records) {

        // Only RecordTask elements are kept, keyed by mode as their record id. A duplicate mode
        // replaces the earlier task. maxRecordId ends as the highest mode.
        this.storeName = storeName;
        this.maxRecordId = 0;
        this.records = new Hashtable(records.size());

        for (int i = 0; i < records.size(); ++i) {
            if (records.elementAt(i) instanceof RecordTask) {
                RecordTask rt = (RecordTask) records.elementAt(i);
                int recordId = rt.mode;
                this.records.put(new Integer(recordId), rt);
                if (recordId > this.maxRecordId) {
                    this.maxRecordId = recordId;
                }
            }
        }
        
        // If writing or reading fails, reset to defaults, delete the
        // store and write it again.
        if (!writeMissingRecords() || !loadRecords()) {
        	// Values are reset first so the rewritten store holds defaults. A failed delete is
        	// ignored, for example when the store does not exist.
        	resetRecords();
        	try {
        	    RecordStore.deleteRecordStore(this.storeName);
        	} catch (Throwable ex) {
        	}
        	writeMissingRecords();
        }
    }

    /**
     * Resets all values to default.
     */
    private void resetRecords() {

        Enumeration enumer = this.records.elements();
        while (enumer.hasMoreElements()) {
            RecordTask task = (RecordTask)
                    enumer.nextElement();
            task.resetToDefault();
        }
    }

    /**
     * Reads the saved records into memory.
     * @return true if successful, false if the settings are
     * corrupted.
     */
    private boolean loadRecords() {
        RecordStore rs = openStore();
        if (rs == null) {
            return false;
        }
        boolean loadOk = true;

        Enumeration enumer = this.records.elements();
        // Stops at the first record that fails to load or is not ready; the store is still closed.
        while (enumer.hasMoreElements() && loadOk) {
            RecordTask task = (RecordTask)
                    enumer.nextElement();

            if (!task.loadRecord(rs) || !task.isReady()) {
                loadOk = false;
            }
        }

        closeStore(rs);
        return loadOk;
    }

    /**
     * Adds the records that the store does not have yet.
     * @return true if the write was successful, false
     * if an error occurred.
     */
    private boolean writeMissingRecords() {
        RecordStore rs = openStore();
        if (rs == null) {
	        return false;
	    }
	    boolean writeOk = true;

        // Assumes a store with N records holds ids 1 to N, so only ids N+1 to maxRecordId are
        // written. For example, 3 existing and a maximum of 5 writes ids 4 and 5.
        int nextId = 0;
        try {
            // Find out how many records the store already has.
            nextId = rs.getNumRecords() + 1;

            // The RMS starts records at number 1, not 0.
            for (int index = nextId; index <= this.maxRecordId; ++index) {
                RecordTask task = (RecordTask)
                        this.records.get(new Integer(index));
                if (task == null) {
                    // No record with this id: store an empty placeholder.
                    byte[] data = "".getBytes();
                    // The empty placeholder keeps later addRecord ids equal to the record ids they
                    // are meant to have.
                    rs.addRecord(data, 0, data.length);
                } else {
                    task.saveRecord(rs, true);
                }
            }

        } catch (Throwable ex) {
            writeOk = false;
        }

        // All done with the settings store
        closeStore(rs);
        return writeOk;
    }

    /**
     * Opens the settings store.
     * @return the open record store, or null if it couldn't open.
     */
    private RecordStore openStore() {
        // Creates the store if needed, private and writable. Any failure gives null.
        try {
            return RecordStore.openRecordStore(
                    this.storeName, true, RecordStore.AUTHMODE_PRIVATE, true);
        } catch (Throwable ex) {
        	return null;
        }
    }

    /**
     * Closes the settings store.
     * @param rs an open record store.
     */
    private static void closeStore(RecordStore rs) {
        if (rs != null) {
            try {
                rs.closeRecordStore();
            } catch (Throwable ex) {
            }
        }
    }

    /**
     * Reads a record from the record store. A missing record gives an
     * empty array; a failed read gives null.
     * @param rs the open record store.
     * @param recordId the record number to read from.
     */
    final synchronized byte[] readRecord(RecordStore rs, int recordId) {
        byte[] data = null;
        try {
            data = rs.getRecord(recordId);
            if (data == null) {
                data = new byte[0];
            }
        } catch (Throwable t) { }
        return data;
    }
  
    /**
     * Writes a record into the record store, opening it as necessary.
     * @param rs the open record store, or null to open the record store.
     * @param recordId the record number to write, if applicable.
     * @param data the record data to write.
     * @param adding true to add a new record, false to set and existing record.  
     * @return true if the write was successful, false if it failed.
     */
    private synchronized boolean writeRecord(RecordStore rs,
        int recordId, byte[] data, boolean adding) {
        boolean success = true;
        // A store passed in by the caller is left open. One opened here is closed in finally, even
        // when the write fails.
        boolean closeStore = false;
        
        // Open the store if the caller has none.
        if (rs == null) {
            rs = openStore();
            if (rs == null) {
                return false;
            }
            closeStore = true;
        }
          	
        try {
            if (adding) {
                rs.addRecord(data, 0, data.length);
            } else {
            	rs.setRecord(recordId, data, 0, data.length);
            }
        } catch (Throwable th) {
            success = false;
        } finally {
            if (closeStore) {
                closeStore(rs);
            }
        }
        return success;
    }

    /**
     * Returns a stored value.
     * @param mode the record id to read.
     */
    public final synchronized String getString(int mode) {
        // An unknown id or a different record type gives the default ("", false or 0) instead of
        // an error.
        Object r = this.records.get(new Integer(mode));
        if (r instanceof StoredValue) {
        	return ((StoredValue) r).getValue();
        }
        return "";
    }

    /**
     * Returns a stored flag.
     * @param mode the record id to read.
     */
    public final synchronized boolean getBoolean(int mode) {
        Object r = this.records.get(new Integer(mode));
        if (r instanceof BoolRecord) {
            return ((BoolRecord) r).getFlag();
        }
        return false;
    }


    /**
     * Returns a stored int.
     * @param mode the record id to read.
     */
    public final synchronized int getInt(int mode) {
        Object r = this.records.get(new Integer(mode));
        if (r instanceof PersistentCounter) {
        	return ((PersistentCounter) r).getValue();
        }
        return 0;
    }

    /**
     * Sets a stored flag.
     * @param mode the id of the flag to store.
     * @param flag the flag to store.
     */
    public final synchronized void setBoolean(int mode, boolean flag) {
        Object r = this.records.get(new Integer(mode));
        if (r instanceof BoolRecord) {
            BoolRecord br = (BoolRecord) r;
            // Saves only when the value changes, so repeating a value causes no store write.
            if (flag != br.getFlag()) {
                br.setFlag(flag);
                br.saveRecord(null, false);
            }
        }
    }


    /**
     * Sets a stored value.
     * @param mode the id of the value to store.
     * @param value the value to store.
     */
    public final synchronized void setString(int mode, String value) {
        Object r = this.records.get(new Integer(mode));
        if (r instanceof StoredValue) {
            StoredValue sv = (StoredValue) r;
            // value must not be null; compareTo would throw NullPointerException.
            if (value.compareTo(sv.getValue()) != 0) {
                sv.setValue(value);
                sv.saveRecord(null, false);
            }
        }
    }

    /**
     * Sets a stored int.
     * @param mode the id of the value to store.
     * @param value the value to store.
     */
    public final synchronized void setInt(int mode, int value) {
        Object r = this.records.get(new Integer(mode));
        if (r instanceof PersistentCounter) {
            PersistentCounter sr = (PersistentCounter) r;
            // A value rejected by isValid is dropped silently, with no write.
            if (value != sr.getValue() && sr.isValid(value)) {
                sr.setValue(value);
                sr.saveRecord(null, false);
            }
        }
    }

    /**
     * Static entry point that runs the private writeRecord on the given cache.
     */
    static boolean writeRecordFor(RecordStoreCache innerInstance,
        RecordStore rs, int recordId, byte[] data, boolean adding) {
      return innerInstance.writeRecord(rs, recordId, data, adding);
    }
}
