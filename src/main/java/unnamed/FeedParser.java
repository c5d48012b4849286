/*
 * Turns one parsed XML node into a typed record chosen by kind: 0 gives mood data from a user
 * node, 1 a user profile with optional profile fields, 2 mail indicators, 3 an activity entry and
 * 4 a comment. A null root, or a root whose name does not match the kind, yields null. A kind 3
 * entry without a category term, or with an unrecognised term, also yields null. copyFields stores
 * each listed child's non-empty text under that child's name. The single instance is created
 * lazily, and parseFeed is synchronized so calls on it run one at a time.
 */
package unnamed;

import java.util.Hashtable;

public final class FeedParser {
    private static volatile FeedParser instance = null;

    public static FeedParser getInstance() {
        if (instance == null) {
            instance = new FeedParser();
        }
        return instance;
    }

    public final synchronized KeyValueSettings parseFeed(int kind, XmlNode root) {
        KeyValueSettings result = null;
        // Each call fills a new table, which is passed to the constructor of whichever record is
        // built.
        Hashtable data = new Hashtable();
        String[] moodFields;
        XmlNode statusNode;
        XmlNode dateNode;
        String[] profileFields;
        String[] summaryFields;
        XmlNode actorNode;
        XmlNode linkNode;
        String value;
        int slashPos;

        switch (kind) {
            case 0:
                // Root names are compared ignoring case here and in every other case below.
                if (root != null && root.getName().equalsIgnoreCase("user")) {
                    moodFields = new String[]{"moodId", "mood", "moodimageurl", "userid"};
                    copyFields(moodFields, root, data);
                    if ((statusNode = root.getChild("status")) != null) {
                        // Only the status text has its entities decoded. The fields copied above
                        // are stored as they appear.
                        data.put("status", TextUtils.decodeEntities(statusNode.getText()));
                    }
                    result = new MoodData(data);
                    // The timestamp is set only when moodlastupdated exists. Otherwise the record
                    // keeps whatever its constructor gave it.
                    if ((dateNode = root.getChild("moodlastupdated")) != null) {
                        result.timestamp = TextUtils.parseTimestamp(dateNode.getText());
                    }
                }
                break;
            case 1:
                if (root != null && root.getName().equalsIgnoreCase("user")) {
                    profileFields = new String[]{"userid", "displayname", "imageuri", "lastupdateddate"};
                    copyFields(profileFields, root, data);
                    // The profile fields sit one level down in the XML but land in the same flat
                    // table as the top-level fields.
                    if (root.getChild("profile") != null) {
                        String[] extraFields = new String[]{"city", "region", "postalcode", "country", "hometown", "age", "gender", "culture", "aboutme", "maritalstatus"};
                        copyFields(extraFields, root.getChild("profile"), data);
                    }
                    result = new UserProfile(data);
                    // lastupdateddate ends up twice: as raw text in the table via copyFields and
                    // as a parsed timestamp.
                    if ((dateNode = root.getChild("lastupdateddate")) != null) {
                        result.timestamp = TextUtils.parseTimestamp(dateNode.getText());
                    }
                }
                break;
            case 2:
                if (root != null && root.getName().equalsIgnoreCase("indicators")) {
                    summaryFields = new String[]{"countnewmail", "mailurl"};
                    copyFields(summaryFields, root, data);
                    result = new MailCountSettings(data);
                }
                break;
            case 3:
                XmlNode categoryNode;
                // The checks run in order, so a missing category child breaks out before its term
                // attribute is read.
                if (root == null || !root.getName().equalsIgnoreCase("entry") || (categoryNode = root.getChild("category")) == null || categoryNode.getAttribute("term") == null) {
                    break;
                }
                String term = categoryNode.getAttribute("term");
                // Terms map as follows, ignoring case: BlogAdd to 0, StatusMoodUpdate to 1, and
                // PhotoAdd or MobilePhotoUpload to 2. Any other term leaves -1 and breaks out with
                // a null result.
                int category = -1;
                if (term.equalsIgnoreCase("BlogAdd")) {
                    category = 0;
                } else if (term.equalsIgnoreCase("PhotoAdd") || term.equalsIgnoreCase("MobilePhotoUpload")) {
                    category = 2;
                } else if (term.equalsIgnoreCase("StatusMoodUpdate")) {
                    category = 1;
                }
                if (category == -1) {
                    break;
                }
                XmlNode idNode;
                // Blog entries take their id from activity:object/id. Photo and status entries use
                // the entry's own id child.
                if (category == 0) {
                    XmlNode objectNode;
                    if ((objectNode = root.getChild("activity:object")) != null && (idNode = objectNode.getChild("id")) != null) {
                        data.put("id", idNode.getText());
                    }
                } else if ((idNode = root.getChild("id")) != null) {
                    data.put("id", idNode.getText());
                }
                if ((actorNode = root.getChild("activity:actor")) != null) {
                    int numChildren = actorNode.getChildCount();
                    for (int i = 0; i < numChildren; i++) {
                        XmlNode currentNode;
                        // Actor children are read by name: link elements by their rel attribute,
                        // plus id and title. title is matched case-sensitively, unlike the other
                        // names.
                        if ((currentNode = actorNode.getChildAt(i)) != null) {
                            String nodeName;
                            if ((nodeName = currentNode.getName()).equalsIgnoreCase("link")) {
                                // The literal is the receiver, so a link with no rel attribute
                                // compares false instead of throwing.
                                if ("avatar".equalsIgnoreCase(currentNode.getAttribute("rel"))) {
                                    data.put("from_image", currentNode.getAttribute("href"));
                                } else if ("alternate".equalsIgnoreCase(currentNode.getAttribute("rel"))) {
                                    data.put("profile_url", currentNode.getAttribute("href"));
                                }
                            } else if (nodeName.equalsIgnoreCase("id")) {
                                // from_id keeps the text after the last slash, so
                                // "a/b/123" gives "123"; text without a slash is kept whole.
                                if ((slashPos = (value = currentNode.getText()).lastIndexOf('/')) >= 0) {
                                    data.put("from_id", value.substring(slashPos + 1));
                                } else {
                                    data.put("from_id", value);
                                }
                            } else if (nodeName.equals("title")) {
                                data.put("from", currentNode.getText());
                            }
                        }
                    }
                }
                // The item is built once the actor fields are in the table. Later values are added
                // through putValue and addComment.
                FeedItem feedItem = new FeedItem(category, data);
                if (category == 2) {
                    XmlNode objectNode;
                    XmlNode sourceNode;
                    // The photo title comes from activity:object/source/title, decoded, and is the
                    // empty string when that title child is missing.
                    if ((objectNode = root.getChild("activity:object")) != null && (sourceNode = objectNode.getChild("source")) != null) {
                        XmlNode titleNode = sourceNode.getChild("title");
                        feedItem.putValue("title", titleNode != null ? TextUtils.decodeEntities(titleNode.getText()) : "");
                    }
                    // Every preview link's href under every activity:object child is added as a
                    // comment, in document order.
                    int numChildren = root.getChildCount();
                    for (int i = 0; i < numChildren; i++) {
                        XmlNode childNode;
                        if ((childNode = root.getChildAt(i)).getName().equalsIgnoreCase("activity:object")) {
                            int numGrandchildren = childNode.getChildCount();
                            for (int j = 0; j < numGrandchildren; j++) {
                                if ((linkNode = childNode.getChildAt(j)) != null && linkNode.getName().equalsIgnoreCase("link") && "preview".equalsIgnoreCase(linkNode.getAttribute("rel"))) {
                                    feedItem.addComment(linkNode.getAttribute("href"));
                                }
                            }
                        }
                    }
                } else if (category == 1) {
                    XmlNode objectNode;
                    if ((objectNode = root.getChild("activity:object")) != null) {
                        // A status title that starts with the sender name has that prefix and the
                        // surrounding spaces removed. For example, title "abc is out" with from
                        // "abc" gives "is out".
                        String statusText = objectNode.getChild("title") != null ? objectNode.getChild("title").getText() : "";
                        String from = feedItem.getFrom(true);
                        if (statusText.indexOf(from) == 0) {
                            statusText = statusText.substring(from.length(), statusText.length()).trim();
                        }
                        feedItem.addComment(TextUtils.decodeEntities(statusText));
                    } else {
                        // Status items always receive exactly two comments, the status text first
                        // and the mood icon second. Empty strings hold the place when a node is
                        // missing.
                        feedItem.addComment("");
                    }
                    XmlNode moodNode;
                    if ((moodNode = root.getChild("mood")) != null) {
                        // The mood text becomes the item's title, decoded.
                        feedItem.putValue("title", TextUtils.decodeEntities(moodNode.getText()));
                        feedItem.addComment(moodNode.getAttribute("icon") != null ? moodNode.getAttribute("icon") : "");
                    } else {
                        feedItem.addComment("");
                    }
                } else {
                    // This is the blog branch, category 0. The title comes from
                    // activity:object/title, and the content body is added as a comment only when
                    // a content child exists.
                    XmlNode objectNode;
                    XmlNode titleNode;
                    if ((objectNode = root.getChild("activity:object")) != null) {
                        titleNode = objectNode.getChild("title");
                        feedItem.putValue("title", titleNode != null ? TextUtils.decodeEntities(titleNode.getText()) : "");
                    }
                    if ((objectNode = root.getChild("content")) != null) {
                        feedItem.addComment(TextUtils.decodeEntities(objectNode.getText()));
                    }
                }
                XmlNode updatedNode;
                if ((updatedNode = root.getChild("updated")) != null) {
                    String dateText;
                    if ((dateText = updatedNode.getText()) != null) {
                        // An updated node without text sets the timestamp to -1. With no updated
                        // node at all, the timestamp is not touched.
                        feedItem.timestamp = TextUtils.parseTimestamp(dateText);
                    } else {
                        feedItem.timestamp = -1L;
                    }
                }
                result = feedItem;
                break;
            case 4:
                if (root == null || !root.getName().equalsIgnoreCase("comment")) {
                    break;
                }
                XmlNode bodyNode = root.getChild("body");
                XmlNode authorNameNode = root.getChild("author_name");
                XmlNode authorImageNode = root.getChild("author_imageurl");
                XmlNode authorUrlNode = root.getChild("author_weburi");
                XmlNode authorIdNode = root.getChild("author_id");
                XmlNode createdDateNode = root.getChild("created_date");
                XmlNode commentIdNode = root.getChild("id");
                // Each comment field is stored only when its node exists and its text is
                // non-empty, so absent values are missing keys rather than empty strings.
                if (authorNameNode != null && authorNameNode.getText().length() > 0) {
                    data.put("from", authorNameNode.getText());
                }
                if (authorImageNode != null && authorImageNode.getText().length() > 0) {
                    data.put("from_image", authorImageNode.getText());
                }
                if (authorUrlNode != null && authorUrlNode.getText().length() > 0) {
                    data.put("profile_url", authorUrlNode.getText());
                }
                if (authorIdNode != null && authorIdNode.getText().length() > 0) {
                    data.put("from_id", authorIdNode.getText());
                }
                if (commentIdNode != null && commentIdNode.getText().length() > 0) {
                    data.put("id", commentIdNode.getText());
                }
                // Comments use record kind 3, the value that category 3 parsing never produces, so
                // they stay distinct from feed entries.
                FeedItem commentItem = new FeedItem(3, data);
                if (bodyNode != null && bodyNode.getText().length() > 0) {
                    commentItem.addComment(TextUtils.decodeEntities(bodyNode.getText()));
                }
                if (createdDateNode != null && createdDateNode.getText().length() > 0) {
                    // A fixed 28800 is added to the parsed created date. No other kind shifts its
                    // timestamp.
                    commentItem.timestamp = TextUtils.parseTimestamp(createdDateNode.getText()) + 28800L;
                }
                result = commentItem;
                break;
        }
        return result;
    }

    /**
     * Children that are missing or have empty text are skipped. The key stored is the child's own
     * getName result, not the requested key, and source has to be non-null.
     */
    private static void copyFields(String[] keys, XmlNode source, Hashtable target) {
        for (int i = 0; i < keys.length; i++) {
            XmlNode child;
            if ((child = source.getChild(keys[i])) != null && child.getText().length() > 0) {
                target.put(child.getName(), child.getText());
            }
        }
    }
}
