/*
 * Wraps one feed entry stored as key/value pairs: the constructor reads id and from_id and, by
 * kind, derives name and albumId from the id. Getters read further keys, and comments collects
 * non-null strings. Items order by timestamp, newest first, and equals treats items with the same
 * timestamp as equal.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Feed entry read from a key/value table; kind decides how the id is split into album id and name.
 */
public final class FeedItem extends KeyValueSettings implements Orderable {
  public String fromId;

  public String name;

  public String albumId;

  public int kind;

  public StringList comments;

  public FeedItem(int type, Hashtable buf) {
    super(buf);
    kind = type;
    comments = new StringList();

    String id = getValue("id");
    fromId = getValue("from_id");
    if(id != null && id.length() > 0) {
      int p = -1;
      switch (kind) {
      case 0:
      case 1:
        // Needs a '/' past index 0; with none, name stays null.
        if((p = id.lastIndexOf('/')) > 0) {
          name = id.substring(p + 1);
        }
        break;

      // Kind 2 takes the text after the marker plus one more character: for "x/PhotoAdd/12/pic" p
      // is 2 and rest is "12/pic", giving albumId "12" and name "pic". A marker at index 0, or a
      // rest with no '/' past its start, leaves both fields null.
      case 2:
        String rest = null;
        if((p = id.indexOf("PhotoAdd")) == -1) {
          p = id.indexOf("MobilePhotoUpload");
        } else {
          rest = id.substring(p + 9);
        }
        if(p > 0) {
          if(rest == null) {
            rest = id.substring(p + 18);
          }
          int q;
          if((q = rest.indexOf('/')) > 0) {
            albumId = rest.substring(0, q);
            name = rest.substring(q + 1);
          }
        }
        break;

      case 3:
        name = id;
        break;
      }
    }
  }

  public final String getFrom(boolean openLink) {
    String from = getValue("from");
    if(from.equals("")) {
      SessionHandler.getInstance();
      from = Localization.getString(51);
    }
    return from;
  }

  public final String getFromImage() {
    return getValue("from_image");
  }

  public final String getTitle() {
    return getValue("title");
  }

  public final void addComment(String subject) {
    if(subject != null) {
      comments.add(subject);
    }
  }

  public final boolean equals(Object another) {
    if(another != null && another instanceof FeedItem) {
      return compareTo(another) == 0;
    } else {
      return false;
    }
  }

  public final int hashCode() {
    return 0;
  }

  /**
   * Reverses the usual order so a larger timestamp sorts first; equal timestamps compare as 0,
   * which equals relies on.
   */
  public final int compareTo(Object another) {
    FeedItem item2 = (FeedItem) another;
    if(timestamp > item2.timestamp) { return -1; }
    else if(timestamp < item2.timestamp) { return 1; }
    else                                  { return 0; }
  }
}
