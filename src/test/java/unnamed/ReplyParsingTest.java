/*
 * Feeds hand-written XML replies through XmlParser and then FeedParser.parseFeed, whose first
 * argument picks the result type. Type 1 gives a UserProfile, 0 gives a MoodData, and 3 and 4 give
 * a FeedItem from an activity entry or from a comment node. The checks cover entity and numeric
 * character decoding, timestamp conversion, how ids are cut from entry URLs, and that the parser
 * stops at a reply's root element. Two readers must fail with an IOException when a stream ends
 * short of the length asked.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;

import org.junit.Test;

/** The service's replies read through XmlParser and FeedParser, as the request classes read them. */
public class ReplyParsingTest {
    /**
     * This author block is shared by every entry: the actor's id ends in 222 and its title is Bob,
     * which the entry tests expect as fromId and sender name.
     */
    private static final String ACTOR = "<activity:actor><id>http://x.example/users/222</id><title>Bob</title>"
            + "<link rel=\"avatar\" href=\"http://x.example/bob.png\"/><link rel=\"alternate\" href=\"http://x.example/bob\"/></activity:actor>";
    private static final String TIME = "2009-05-01T12:00:00Z";

    private static XmlNode xml(String text) throws Exception {
        return XmlParser.getInstance().parse(new ByteArrayInputStream(text.getBytes("UTF-8")));
    }

    private static FeedItem entry(String id, String term, String body) throws Exception {
        // Entries differ only in id, category term and body; the term decides the kind, and an
        // unknown term yields null.
        return (FeedItem) FeedParser.getInstance().parseFeed(3, xml("<entry><id>" + id + "</id><updated>" + TIME
                + "</updated><category term=\"" + term + "\"/>" + ACTOR + body + "</entry>"));
    }

    @Test
    public void profile() throws Exception {
        UserProfile p = (UserProfile) FeedParser.getInstance().parseFeed(1, xml("<user><userid>1001</userid><displayname>Alice</displayname>"
                + "<imageuri>http://x.example/a.png</imageuri><lastupdateddate>" + TIME + "</lastupdateddate></user>"));
        assertEquals("1001", p.getUserId());
        assertEquals("Alice", p.getDisplayName());
        assertEquals("http://x.example/a.png", p.getImageUri());
        assertEquals(TextUtils.parseTimestamp(TIME), p.timestamp);
    }

    @Test
    public void numericReferencesAreDecoded() throws Exception {
        UserProfile p = (UserProfile) FeedParser.getInstance().parseFeed(1, xml("<user><displayname>Zo&#235; &#x26; Al</displayname></user>"));
        assertEquals("Zo\u00eb & Al", p.getDisplayName());
    }

    @Test
    public void afterATruncatedReplyTheNextStopsAtItsRoot() throws Exception {
        xml("<user><status>Tea");
        // The stream delivers one complete document and then throws on any further read. The parse
        // succeeds only if it returns once the root closes, and only if the unfinished document
        // parsed just before leaves nothing that makes it read on.
        InputStream open = new SequenceInputStream(new ByteArrayInputStream("<user><userid>1001</userid></user>".getBytes("UTF-8")),
                new InputStream() {
                    public int read() throws IOException {
                        throw new IOException("read past the root");
                    }
                });
        assertEquals("1001", XmlParser.getInstance().parse(open).getChild("userid").getText());
    }

    @Test
    public void status() throws Exception {
        MoodData m = (MoodData) FeedParser.getInstance().parseFeed(0, xml("<user><userid>1001</userid><moodId>31</moodId><mood>happy</mood>"
                + "<moodimageurl>http://x.example/moods/happy.gif</moodimageurl><status>Tea &amp; cake</status>"
                + "<moodlastupdated>5/1/2009 3:04:05 PM</moodlastupdated></user>"));
        assertEquals("Tea & cake", m.getStatus());
        assertEquals("happy", m.getMood());
        assertEquals("http://x.example/moods/happy.gif", m.getMoodImageUrl());
        // The mood time comes in a month/day/year form with AM/PM, unlike the ISO form used by
        // entries.
        assertEquals(TextUtils.parseTimestamp("5/1/2009 3:04:05 PM"), m.timestamp);
    }

    @Test
    public void commentGetsEightHoursAdded() throws Exception {
        XmlNode comments = xml("<user><comments><comment><id>9101</id><body>See you &lt;3</body><author_name>Bob</author_name>"
                + "<author_id>222</author_id><created_date>2009-05-01T04:00:00</created_date></comment></comments></user>").getChild("comments");
        FeedItem c = (FeedItem) FeedParser.getInstance().parseFeed(4, comments.getChildAt(0));
        assertEquals(3, c.kind);
        assertEquals("9101", c.name);
        assertEquals("222", c.fromId);
        assertEquals("Bob", c.getFrom(true));
        assertEquals("See you <3", c.comments.get(0));
        // The comment's created date, 04:00:00 with no zone, is expected to equal 12:00:00Z, eight
        // hours later.
        assertEquals(TextUtils.parseTimestamp(TIME), c.timestamp);
    }

    @Test
    public void blogEntry() throws Exception {
        FeedItem b = entry("http://x.example/activity/222/BlogAdd/77", "BlogAdd",
                "<activity:object><id>http://x.example/blog/222/77</id><title>Plans</title></activity:object><content>Hiking &amp; more</content>");
        assertEquals(0, b.kind);
        assertEquals("77", b.name);
        assertEquals("222", b.fromId);
        assertEquals("Bob", b.getFrom(true));
        assertEquals("http://x.example/bob.png", b.getFromImage());
        assertEquals("Plans", b.getTitle());
        assertEquals("Hiking & more", b.comments.get(0));
        assertEquals(TextUtils.parseTimestamp(TIME), b.timestamp);
    }

    @Test
    public void statusEntryDropsTheAuthorsName() throws Exception {
        FeedItem s = entry("http://x.example/activity/222/StatusMoodUpdate/777", "StatusMoodUpdate",
                "<activity:object><title>Bob is at the beach</title></activity:object><mood icon=\"http://x.example/moods/happy.gif\">happy</mood>");
        assertEquals(1, s.kind);
        assertEquals("777", s.name);
        assertEquals("happy", s.getTitle());
        // The object title starts with the actor's name Bob, so the stored text drops it and the
        // following space. The title becomes the mood, and position 1 holds the icon URL.
        assertEquals("is at the beach", s.comments.get(0));
        assertEquals("http://x.example/moods/happy.gif", s.comments.get(1));
    }

    /** The feed row and the detail page read the mood icon at position 1 of a status entry. */
    @Test
    public void statusEntryWhoseMoodHasNoIconKeepsItsTwoValues() throws Exception {
        FeedItem s = entry("http://x.example/activity/222/StatusMoodUpdate/778", "StatusMoodUpdate",
                "<activity:object><title>At the beach all day</title></activity:object><mood>happy</mood>");
        assertEquals("At the beach all day", s.comments.get(0));
        // This title does not start with Bob, so it is kept whole, and the missing icon still
        // leaves a value at position 1 instead of a shorter list.
        assertEquals("", s.comments.get(1));
    }

    @Test
    public void photoEntriesGiveAlbumPhotoAndThumbnails() throws Exception {
        FeedItem p = entry("http://x.example/activity/222/PhotoAdd/310/7103", "PhotoAdd", "<activity:object><id>http://x.example/photos/7103</id>"
                + "<source><title>Garden</title></source><link rel=\"preview\" href=\"http://x.example/p1.png\"/>"
                + "<link rel=\"preview\" href=\"http://x.example/p2.png\"/></activity:object>");
        assertEquals(2, p.kind);
        // Album and photo id come from the last two segments of the entry id, so
        // .../PhotoAdd/310/7103 gives 310 and 7103. The empty object of the upload entry below
        // shows the object is not needed for them.
        assertEquals("310", p.albumId);
        assertEquals("7103", p.name);
        assertEquals("Garden", p.getTitle());
        // Each preview link adds one thumbnail URL, in document order.
        assertEquals(2, p.comments.items.size());
        assertEquals("http://x.example/p2.png", p.comments.get(1));
        FeedItem m = entry("http://x.example/activity/222/MobilePhotoUpload/0/5", "MobilePhotoUpload", "<activity:object/>");
        assertEquals(2, m.kind);
        assertEquals("0", m.albumId);
        assertEquals("5", m.name);
    }

    @Test
    public void aReplyEndingBeforeItsLengthIsAnIoError() {
        // Both readers are asked for 5 bytes from a 3-byte stream and must throw instead of
        // returning a short result.
        assertThrows(IOException.class, () -> new HttpReader(null, null).readFully(new ByteArrayInputStream(new byte[3]), 5));
        assertThrows(IOException.class, () -> StreamData.readFully(new ByteArrayInputStream(new byte[3]), 5));
    }

    @Test
    public void unknownTermGivesNull() throws Exception {
        assertNull(entry("http://x.example/activity/222/FriendAdd/1", "FriendAdd", ""));
    }
}
