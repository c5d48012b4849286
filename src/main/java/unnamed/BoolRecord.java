/*
 * Keeps one boolean setting and persists it through the owning RecordStoreCache as the text "1" or
 * "0" under this task's mode. loadRecord accepts only exactly those two texts. Anything else, or
 * no data, returns false and leaves the flag as it was. resetToDefault replaces the flag with the
 * subclass's computeValue result through the synchronized setter.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

public abstract class BoolRecord extends RecordTask
{
    private final RecordStoreCache owner;
    private boolean flag;

    public BoolRecord(RecordStoreCache owner, int mode)
    { super(mode);
      this.flag = false;
      this.owner = owner;
    }

    public final boolean saveRecord(RecordStore record, boolean adding)
    {
      // Encoding example: true is written as the bytes of "1", false as the bytes of "0".
      return RecordStoreCache.writeRecordFor(this.owner, record, super.mode, String.valueOf(this.flag ? 1 : 0).getBytes(), adding);
    }

    public final boolean loadRecord(RecordStore record)
    { byte[] data = this.owner.readRecord(record, super.mode);
      if (data == null)
        {
          return false;
        }
      try

        { String text = new String(data);
          if (text.equals("0"))
            {
              this.flag = false;
              return true;
            }

          if (text.equals("1"))
            {
              this.flag = true;
              return true;
            }
        }

      catch (Throwable exception)
        {
        }

      return false;
    }

    public abstract boolean computeValue();

    public final synchronized boolean getFlag()
    {
      return this.flag;
    }

    public final synchronized void setFlag(boolean value)
    {
      this.flag = value;
    }

    public final void resetToDefault()
    {
      setFlag(computeValue());
    }

    public final boolean isReady()
    {
      return true;
    }
}
