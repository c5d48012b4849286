/*
 * Percent-encodes and decodes strings for URL query strings, and converts between query strings
 * and Hashtables. encode keeps letters, digits and -_.!~*'() unchanged, turns spaces into +, and
 * writes every other char as %XX UTF-8 bytes. decode collects the bytes and reads them back as
 * UTF-8. parseQuery splits the part after '?' on & and =, and buildQuery writes keys in the order
 * the sorter leaves them, joined by &.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class UrlCodec {
  private static final char[] HEX_DIGITS = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' } ;
  
  private static String toHex(byte byteValue) {
    // Masking with 255 turns a negative byte positive, e.g. (byte)0xE9 is -23 and becomes 233,
    // written as E9.
    int n = byteValue & 255;
    StringBuffer buf;
    (buf = new StringBuffer("")).append(HEX_DIGITS[n >> 4]);
    buf.append(HEX_DIGITS[n & 15]);
    return buf.toString();
  }
  
  public static String encode(String source) {
    StringBuffer encoded = new StringBuffer();
    int length = source.length();
    for(int i = 0; i < length; i++) {
      char c = source.charAt(i);
      if(('A' <= c && c <= 'Z') || ('a' <= c && c <= 'z') || ('0' <= c && c <= '9') || c == '-' || c == '_' || c == '.' || c == '!' || c == '~' || c == '*' || c == '\'' || c == '(' || c == ')') {
        encoded.append(c);
      } else if(c == ' ') {
        encoded.append('+');
      } else if(c <= 127) {
        encoded.append("%" + toHex((byte)c));
      } else if(c <= 2047) {
        encoded.append("%" + toHex((byte)(0xC0 | c >> 6)));
        encoded.append("%" + toHex((byte)(0x80 | (c & 0x3F))));
      } else if(c >= 0xD800 && c <= 0xDBFF && i + 1 < length && source.charAt(i + 1) >= 0xDC00 && source.charAt(i + 1) <= 0xDFFF) {
        // A surrogate pair is one character above 0xFFFF: four UTF-8 bytes, not three for each half.
        int code = 0x10000 + ((c - 0xD800) << 10) + (source.charAt(++i) - 0xDC00);
        // For example, U+1F600 (D83D DE00) gives %F0%9F%98%80.
        encoded.append("%" + toHex((byte)(0xF0 | code >> 18)));
        encoded.append("%" + toHex((byte)(0x80 | (code >> 12 & 0x3F))));
        encoded.append("%" + toHex((byte)(0x80 | (code >> 6 & 0x3F))));
        encoded.append("%" + toHex((byte)(0x80 | (code & 0x3F))));
      } else {
        // Every remaining char, including a high surrogate not followed by a low one, takes three
        // bytes, e.g. 0x20AC gives %E2%82%AC.
        encoded.append("%" + toHex((byte)(0xE0 | c >> 12)));
        encoded.append("%" + toHex((byte)(0x80 | (c >> 6 & 0x3F))));
        encoded.append("%" + toHex((byte)(0x80 | (c & 0x3F))));
      }
    }
    return encoded.toString();
  }
  
  private static String decode(String source) {
    // Collects bytes, read as UTF-8 at the end: each %XX is one byte, any other char its UTF-8 bytes.
    ByteArrayOutputStream undecodedSequence = new ByteArrayOutputStream();
    int length = source.length();
    try {
      for(int i = 0; i < length; i++) {
        char c;
        if((c = source.charAt(i)) == '+')
          undecodedSequence.write(' ');
        else if(c == '%' && i + 2 < length) {
          String hexSequence = source.substring(i + 1, i + 2 + 1).toUpperCase();
          try {
            int c2 = Integer.parseInt(hexSequence, 16);
            undecodedSequence.write(c2);
            i += 2;
          } catch(NumberFormatException nfe) {
            undecodedSequence.write(c);
          }
        } else
          undecodedSequence.write(String.valueOf(c).getBytes("UTF-8"));
      }
      // Bytes are decoded together, so a multi-byte sequence such as %C3%A9 forms one char.
      return new String(undecodedSequence.toByteArray(), "UTF-8");
    } catch(IOException e) {
      // UTF-8 is always supported.
      return source;
    }
  }
  
  private static String[] split(String str, String delimiter) {
    // Empty pieces are dropped, so "a&&b" gives two fields and "" gives none.
    if(str.length() == 0) {
      return new String[0];
    }
    Vector v = new Vector();
    int startIndex = 0;
    int indexOfDelimiter;
    while((indexOfDelimiter = str.indexOf(delimiter, startIndex)) != -1) {
      String s = str.substring(startIndex, indexOfDelimiter);
      if(s != null && s.length() > 0)
        v.addElement(s);
      startIndex = indexOfDelimiter + delimiter.length();
    }
    String s = str.substring(startIndex);
    if(s != null && s.length() > 0)
      v.addElement(s);
    String[] substrings = new String[v.size()];
    for(int i = 0; i < v.size(); i++)
      substrings[i] = (String)v.elementAt(i);
    return substrings;
  }
  
  public static Hashtable parseQuery(String url) {
    Hashtable table = new Hashtable();
    int i;
    // Without a '?' the table is empty; everything after the first '?' is parsed.
    if((i = url.indexOf("?")) == -1)
      return table;
    String[] fields = split(url.substring(i + 1), "&");
    for(i = 0; i < fields.length; i++) {
      String[] field;
      // Fields that do not split into exactly two non-empty pieces are skipped, e.g. "a=" or
      // "a=b=c"; a later duplicate key overwrites an earlier one.
      if((field = split(fields[i], "=")).length == 2)
        table.put(decode(field[0]), decode(field[1]));
    }
    return table;
  }
  
  public static String buildQuery(Hashtable table) {
    StringBuffer query = new StringBuffer();
    Enumeration keys = table.keys();
    StringSorter sorter = new StringSorter(table.size());
    while(keys.hasMoreElements()) {
      String key = (String)keys.nextElement();
      sorter.items.addElement(key);
    }
    sorter.sort();
    for(int i = 0; i < sorter.items.size(); i++) {
      String key = (String)sorter.items.elementAt(i);
      // A value that is not a String makes this cast throw a ClassCastException.
      String value = (String)table.get(key);
      query.append(encode(key) + "=" + encode(value) + "&");
    }
    // Drops the trailing '&'; an empty table gives "".
    if(query.toString().endsWith("&"))
      query.setLength(query.length() - 1);
    return query.toString();
  }
}
