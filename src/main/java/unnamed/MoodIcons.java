/*
 * Translates a mood image reference into a bundled PNG resource path. The static table maps known
 * .gif file names to paths under /moods, and getMoodIcon looks up the last path segment of the
 * reference, falling back to /moods/custom.png.
 */
package unnamed;

import java.util.Hashtable;

public final class MoodIcons {
    /**
     * Keys are bare file names such as adored.gif and values are resource paths. Lookups are
     * case-sensitive, so ADORED.gif does not match.
     */
    private static Hashtable moodIcons;

    static {
        // Filled once at class load, and nothing changes the table afterwards, so a new mood needs
        // an entry here and a matching PNG resource.
        MoodIcons.moodIcons = new Hashtable();
        MoodIcons.moodIcons.put("adored.gif", "/moods/adored.png");
        MoodIcons.moodIcons.put("aggravated.gif", "/moods/aggravated.png");
        MoodIcons.moodIcons.put("amused.gif", "/moods/amused.png");
        MoodIcons.moodIcons.put("angry.gif", "/moods/angry.png");
        MoodIcons.moodIcons.put("annoyed.gif", "/moods/annoyed.png");
        MoodIcons.moodIcons.put("anxious.gif", "/moods/anxious.png");
        MoodIcons.moodIcons.put("apathetic.gif", "/moods/apathetic.png");
        MoodIcons.moodIcons.put("artistic.gif", "/moods/artistic.png");
        MoodIcons.moodIcons.put("awake.gif", "/moods/awake.png");
        MoodIcons.moodIcons.put("bitchy.gif", "/moods/bitchy.png");
        MoodIcons.moodIcons.put("blah.gif", "/moods/blah.png");
        MoodIcons.moodIcons.put("bored.gif", "/moods/bored.png");
        MoodIcons.moodIcons.put("bouncey.gif", "/moods/bouncey.png");
        MoodIcons.moodIcons.put("busy.gif", "/moods/busy.png");
        MoodIcons.moodIcons.put("chipper.gif", "/moods/chipper.png");
        MoodIcons.moodIcons.put("cold.gif", "/moods/cold.png");
        MoodIcons.moodIcons.put("confused.gif", "/moods/confused.png");
        MoodIcons.moodIcons.put("contemplative.gif", "/moods/contemplative.png");
        MoodIcons.moodIcons.put("cooky.gif", "/moods/cooky.png");
        MoodIcons.moodIcons.put("crappy.gif", "/moods/crappy.png");
        MoodIcons.moodIcons.put("crazy.gif", "/moods/crazy.png");
        MoodIcons.moodIcons.put("curious.gif", "/moods/curious.png");
        MoodIcons.moodIcons.put("devious.gif", "/moods/devious.png");
        MoodIcons.moodIcons.put("drained.gif", "/moods/drained.png");
        MoodIcons.moodIcons.put("electric.gif", "/moods/electric.png");
        MoodIcons.moodIcons.put("exanimate.gif", "/moods/exanimate.png");
        MoodIcons.moodIcons.put("flirty.gif", "/moods/flirty.png");
        MoodIcons.moodIcons.put("focused.gif", "/moods/focused.png");
        MoodIcons.moodIcons.put("geeky.gif", "/moods/geeky.png");
        MoodIcons.moodIcons.put("gloomy.gif", "/moods/gloomy.png");
        MoodIcons.moodIcons.put("happy.gif", "/moods/happy.png");
        MoodIcons.moodIcons.put("headphones.gif", "/moods/headphones.png");
        MoodIcons.moodIcons.put("horny.gif", "/moods/horny.png");
        MoodIcons.moodIcons.put("hungry.gif", "/moods/hungry.png");
        MoodIcons.moodIcons.put("indescribable.gif", "/moods/indescribable.png");
        MoodIcons.moodIcons.put("kiss.gif", "/moods/kiss.png");
        MoodIcons.moodIcons.put("lazy.gif", "/moods/lazy.png");
        MoodIcons.moodIcons.put("love.gif", "/moods/love.png");
        MoodIcons.moodIcons.put("moody.gif", "/moods/moody.png");
        MoodIcons.moodIcons.put("scared.gif", "/moods/scared.png");
        MoodIcons.moodIcons.put("sleepy.gif", "/moods/sleepy.png");
        MoodIcons.moodIcons.put("tired.gif", "/moods/tired.png");
        MoodIcons.moodIcons.put("unhappy.gif", "/moods/unhappy.png");
        MoodIcons.moodIcons.put("vital.gif", "/moods/vital.png");
        MoodIcons.moodIcons.put("weird.gif", "/moods/weird.png");
    }

    public static String getMoodIcon(final String s) {
        // Null or empty input yields an empty string, which differs from the custom icon returned
        // for unknown moods.
        if(s == null || s.length() == 0) {
            return "";
        }
        final int lastIndex;
        // Only references containing a slash are looked up: a bare happy.gif has no '/' and gets
        // the custom icon even though the table knows it.
        if((lastIndex = s.lastIndexOf('/')) < 0) {
            return "/moods/custom.png";
        }
        final String replacement;
        // Example: img/moods/happy.gif splits after its last slash into happy.gif, which maps to
        // /moods/happy.png. img/moods/sad.gif finds no entry and falls through to the custom icon.
        if((replacement = (String)MoodIcons.moodIcons.get(s.substring(lastIndex + 1, s.length()))) != null) {
            return replacement;
        }
        return "/moods/custom.png";
    }
}
