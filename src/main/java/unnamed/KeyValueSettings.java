/*
 * Case-insensitive string map built from a Hashtable. Keys are lowercased on every put and get,
 * and a missing key reads as "". The constructor copies each entry as strings, then parses the
 * "time" value into timestamp. The timestamp stays -1 when that value is absent, empty or not a
 * number.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public abstract class KeyValueSettings
{
  private Hashtable values = new Hashtable();
  public long timestamp = -1L;

  protected KeyValueSettings(Hashtable table)
  {
    if (table != null)
    {
      Enumeration keys;
      Object key;
      Object value;

      // The put sits in the loop's update clause, so it runs after the body has fetched each key
      // and its value.
      for (keys = table.keys(); keys.hasMoreElements(); this.putValue(key.toString(), value.toString()))
      {
        Object next = keys.nextElement();
        key = next;
        value = table.get(next);
      }

      try
      {
        String time;
        // getValue returns "" rather than null for a missing key, so the length test covers
        // absence.
        if ((time = this.getValue("time")).length() > 0)
        {
          this.timestamp = Long.parseLong(time);
        }
      }
      catch (NumberFormatException e)
      {
        // not a number: the timestamp stays -1
      }
    }
  }

  protected final String getValue(String key)
  {
    Object value;
    return (value = this.values.get(key.toLowerCase())) == null ? "" : value.toString();
  }

  protected final void putValue(String key, String value)
  {
    this.values.put(key.toLowerCase(), value);
  }

  public static boolean sameValue(KeyValueSettings first, KeyValueSettings second, String key)
  {
    String firstValue = first.getValue(key);
    String secondValue = second.getValue(key);

    if (firstValue == null)
    {
      if (secondValue == null)
      {
        return true;
      }

      return false;
    }

    // Values are compared exactly; only keys are folded to lower case. A key missing from both
    // sides reads as "" twice and counts as equal.
    return secondValue != null && firstValue.compareTo(secondValue) == 0;
  }
}
