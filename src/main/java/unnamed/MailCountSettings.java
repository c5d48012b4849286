/*
 * Settings view over a Hashtable that reads the countnewmail entry as an integer.
 */
package unnamed;

import java.util.Hashtable;

public final class MailCountSettings extends KeyValueSettings
{
    public MailCountSettings(final Hashtable hashtable) {
        super(hashtable);
    }

    public final int getNewMailCount() {
        final String value;
        // A missing or empty entry gives 0, and non-numeric text makes parseInt throw
        // NumberFormatException.
        if((value = this.getValue("countnewmail")) != null && value.length() != 0) {
            return Integer.parseInt(value);
        }
        return 0;
    }
}
