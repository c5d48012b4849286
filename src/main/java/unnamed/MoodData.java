package unnamed;

import java.util.Hashtable;

/**
 * A user's status reply: status text, mood and mood image URL.
 */
public final class MoodData extends KeyValueSettings {
    public MoodData(Hashtable data) {
        super(data);
    }

    public final String getStatus() {
        return getValue("status");
    }

    public final String getMood() {
        return getValue("mood");
    }

    public final String getMoodImageUrl() {
        return getValue("moodimageurl");
    }
}
