/*
 * Static text helpers: timestamp parsing into epoch seconds, time formatting, splitting,
 * percent-encoding to UTF-8, backslash-escape and HTML-entity decoding, CDATA unwrapping and
 * single replacement. parseTimestamp tells two timestamp layouts apart and passes the pieces to
 * toEpochSeconds, which fills a Calendar through setDate. split underlies splitInts and the
 * timestamp parsers, and urlEncode builds each escape with toHex.
 */
package unnamed;

import java.util.Calendar;
import java.util.Vector;

public final class TextUtils {

    /**
     * Lowercase digits, so escapes come out as "%2f" rather than "%2F".
     */
    private static final char[] HEX_DIGITS = new char[]{
        '0', '1', '2', '3',
        '4', '5', '6', '7',
        '8', '9', 'a', 'b',
        'c', 'd', 'e', 'f'
    };

    /**
     * Pairs of an entity name with its trailing ';' and the text it becomes; decodeEntities steps
     * through them two at a time.
     */
    private static final String[] HTML_ENTITIES = new String[]{
        "amp;", "&",
        "quot;", "\"",
        "lt;", "<",
        "gt;", ">"
    };

    public static long parseTimestamp(String dateTime) {
        // Three space-separated parts mean month/day/year, time and AM or PM, as in "3/14/2015
        // 1:05:09 PM". Doubled spaces produce extra empty parts and fail this test.
        String[] parts = split(dateTime, ' ');

        if (parts.length == 3) {
            return TextUtils.toEpochSeconds(parts[0], parts[1], parts[2], 0);
        }

        // Otherwise a 'T' form such as "2015-03-14T13:05:09Z" is tried. The trailing 'Z' is
        // dropped and the time is read in the default time zone of Calendar.getInstance().
        // Fractional seconds fail parseInt and give -1.
        parts = split(dateTime, 'T');

        if (parts.length == 2) {
            if (parts[1].endsWith("Z")) {
                parts[1] = parts[1].substring(
                        0,
                        parts[1].length() - 1);
            }

            return TextUtils.toEpochSeconds(parts[0], parts[1], null, 1);
        }

        // -1 means the text matched neither layout or failed to parse.
        return -1;
    }

    private static long toEpochSeconds(String datePart, String timePart, String amPm, int mode) {
        if (datePart != null) {
            if (timePart != null) {
                // Mode 0 is month/day/year with a 12-hour clock; mode 1 is year-month-day with a
                // 24-hour clock.
                if (mode == 0
                        || mode == 1) {
                    // The Calendar starts at the current time and MILLISECOND is never set; the
                    // division by 1000 at the end discards those leftover milliseconds.
                    Calendar calendar = Calendar.getInstance();

                    try {

                        String[] dateParts = null;

                        if (mode == 0) {
                            dateParts = split(datePart, '/');
                        } else if (mode == 1) {
                            dateParts = split(datePart, '-');
                        }

                        if (dateParts != null) {
                            if (dateParts.length == 3) {
                                if (mode == 0) {
                                    // Slash dates are month first, so index 2 is the year, 0 the
                                    // month and 1 the day.
                                    TextUtils.setDate(calendar,
                                            dateParts[2],
                                            dateParts[0],
                                            dateParts[1]);
                                } else if (mode == 1) {
                                    TextUtils.setDate(calendar,
                                            dateParts[0],
                                            dateParts[1],
                                            dateParts[2]);
                                }

                                String[] timeParts = split(timePart, ':');

                                if (timeParts.length != 3) {
                                    return -1;
                                }

                                String hours = timeParts[0];
                                String minutes = timeParts[1];
                                String seconds = timeParts[2];

                                // HOUR is the 12-hour field (0 to 11), so 12 AM and 12 PM are stored
                                // as 0.
                                if (amPm == null) {
                                    calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hours));
                                } else {
                                    calendar.set(Calendar.HOUR, Integer.parseInt(hours) % 12);
                                }

                                calendar.set(Calendar.MINUTE, Integer.parseInt(minutes));
                                calendar.set(Calendar.SECOND, Integer.parseInt(seconds));

                                if (amPm != null) {
                                    if (amPm.equalsIgnoreCase("AM")) {
                                        calendar.set(Calendar.AM_PM, Calendar.AM);
                                    } else if (amPm.equalsIgnoreCase("PM")) {
                                        calendar.set(Calendar.AM_PM, Calendar.PM);
                                    } else {
                                        // An unknown suffix is treated like a bad number and
                                        // yields -1.
                                        throw new NumberFormatException();
                                    }
                                }
                            } else {
                                return -1;
                            }
                        } else {
                            return -1;
                        }
                    } catch (NumberFormatException cause) {
                        // Any parseInt failure in the date or time yields -1.
                        return -1;
                    }

                    return calendar.getTime().getTime() / 1000L;
                }

                return -1;
            }

            return -1;
        }

        return -1;
    }

    private static void setDate(Calendar calendar,
                                String year,
                                String month,
                                String day) {
        calendar.set(Calendar.YEAR, Integer.parseInt(year));
        // Text months are 1-based but Calendar.MONTH is 0-based, so "3" is stored as 2.
        calendar.set(Calendar.MONTH, Integer.parseInt(month) - 1);
        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
    }

    public static String nowTimeString() {
        Calendar calendar = Calendar.getInstance();

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        int millis = calendar.get(Calendar.MILLISECOND);

        // Produces for example "09:05:03.007".
        return TextUtils.padNumber(hour, 2)
                + ":"
                + TextUtils.padNumber(minute, 2)
                + ":"
                + TextUtils.padNumber(second, 2)
                + "."
                + TextUtils.padNumber(millis, 3);
    }

    private static String padNumber(int value, int width) {
        String text = String.valueOf(value);

        // Zeros are added on the left until width is reached; a longer value is returned
        // unchanged.
        while (text.length() < width) {
            text = new StringBuffer().append("0")
                    .append(text)
                    .toString();
        }

        return text;
    }

    public static String[] split(String text, char separator) {
        // A null input gives null, not an empty array.
        if (text == null) {
            return null;
        }

        int start = 0;
        int index = text.indexOf(separator);

        Vector parts = new Vector();

        // Every piece is trimmed, and empty pieces are kept: "a, ,b," gives ["a", "", "b", ""].
        // Text with no separator gives one element.
        while (index >= 0) {
            parts.addElement(
                    text.substring(start, index).trim()
            );

            start = index + 1;
            index = text.indexOf(separator, start);
        }

        parts.addElement(text.substring(start).trim());

        String[] result = new String[parts.size()];

        parts.copyInto(result);

        return result;
    }

    public static int[] splitInts(String text, char separator) {
        String[] tokens = split(text, separator);

        if (tokens == null) {
            return null;
        }

        int[] values = new int[tokens.length];

        for (int i = 0; i < tokens.length; ++i) {
            try {
                // A token that fails to parse becomes 0, so "1, x,3" gives [1, 0, 3].
                values[i] = Integer.parseInt(tokens[i]);
            } catch (Exception ignore) {
                values[i] = 0;
            }
        }

        return values;
    }

    public static int indexOfAny(String text, String chars, int start) {
        // Returns the first index at or after start whose character is any of chars, or -1; a
        // start past the end gives -1.
        for (int i = start; i < text.length(); ++i) {
            if (chars.indexOf(text.charAt(i)) >= 0) {
                return i;
            }
        }

        return -1;
    }

    public static String unescape(String text) {
        int length = text.length();
        // The output is never longer than the input, so length is enough room.
        char[] buffer = new char[length];
        int count = 0;

        for (int i = 0; i < length; ++i) {
            char ch = text.charAt(i);

            // A backslash followed by a, b, f, n, r, t or v becomes the matching control
            // character, so "\n" becomes a newline. A backslash as the last character is copied as
            // is.
            if (ch == 92 && i < length - 1) {
                ++i;
                ch = text.charAt(i);
                switch (ch) {
                    case 97:
                        ch = 7;
                        break;

                    case 98:
                        ch = 8;
                        break;

                    case 102:
                        ch = 12;
                        break;

                    case 110:
                        ch = 10;
                        break;

                    case 114:
                        ch = 13;
                        break;

                    case 116:
                        ch = 9;
                        break;

                    case 118:
                        ch = 11;
                        break;

                    default:
                        // Unknown escape: keep the backslash as well
                        buffer[(count++)] = '\\';
                        break;
                }
                buffer[(count++)] = ch;
            } else {
                buffer[(count++)] = ch;
            }
        }

        return String.valueOf(buffer, 0, count);
    }

    private static String toHex(byte b) {
        // Masking gives 0 to 255, so byte -1 becomes "ff".
        int i = b & 0xFF;
        StringBuffer result = new StringBuffer("");
        result.append(HEX_DIGITS[(i >> 4)]);

        result.append(HEX_DIGITS[(i & 0xF)]);

        return result.toString();
    }

    public static String urlEncode(String input) {
        StringBuffer result = new StringBuffer();

        int length = input.length();

        for (int i = 0; i < length; ++i) {
            char ch = input.charAt(i);
            boolean alphanumeric = ('A' <= ch && ch <= 'Z')
                    || ('a' <= ch && ch <= 'z')
                    || ('0' <= ch && ch <= '9');

            // Letters, digits and - _ . ! ~ * ' ( ) are copied as they are.
            boolean unescaped = alphanumeric
                    || ch == '-'
                    || ch == '_'
                    || ch == '.'
                    || ch == '!'
                    || ch == '~'
                    || ch == '*'
                    || ch == '\''
                    || ch == '('
                    || ch == ')';

            if (unescaped) {
                result.append(ch);
            } else if (ch == ' ') {
                // A space becomes '+', not "%20".
                result.append('+');
            } else if (ch <= 127) {
                result.append(new StringBuffer().append("%")
                        .append(TextUtils.toHex((byte) ch))
                        .toString()
                );
            } else if (ch <= 2047) {
                // Two-byte UTF-8: 'é' (0xE9) gives 0xC0|3 and 0x80|0x29, that is %c3%a9.
                result.append(new StringBuffer().append("%")
                        .append(TextUtils.toHex((byte) (0xC0 | ch >> 6)))
                        .toString()
                );
                result.append(new StringBuffer().append("%")
                        .append(TextUtils.toHex((byte) (0x80 | ch & 0x3F)))
                        .toString()
                );
            } else if (ch >= 0xD800 && ch <= 0xDBFF && i + 1 < length
                    && input.charAt(i + 1) >= 0xDC00 && input.charAt(i + 1) <= 0xDFFF) {
                // A surrogate pair is one character above 0xFFFF and takes four bytes, so U+1F600
                // (an emoji) becomes %f0%9f%98%80.
                int code = 0x10000 + ((ch - 0xD800) << 10) + (input.charAt(++i) - 0xDC00);

                result.append("%").append(TextUtils.toHex((byte) (0xF0 | code >> 18)));
                result.append("%").append(TextUtils.toHex((byte) (0x80 | code >> 12 & 0x3F)));
                result.append("%").append(TextUtils.toHex((byte) (0x80 | code >> 6 & 0x3F)));
                result.append("%").append(TextUtils.toHex((byte) (0x80 | code & 0x3F)));
            } else {
                // Any other char takes three bytes.
                result.append(new StringBuffer().append("%")
                        .append(TextUtils.toHex((byte) (0xE0 | ch >> 12)))
                        .toString()
                );
                result.append(new StringBuffer().append("%")
                        .append(TextUtils.toHex((byte) (0x80 | ch >> 6 & 0x3F)))
                        .toString()
                );
                result.append(new StringBuffer().append("%")
                        .append(TextUtils.toHex((byte) (0x80 | ch & 0x3F)))
                        .toString()
                );
            }
        }

        return result.toString();
    }

    /**
     * Decodes decimal &#NNN; plus &amp; &quot; &lt; &gt;, and leaves anything else alone. Scanning
     * resumes after each inserted character, so "&amp;lt;" yields "&lt;", not "<".
     */
    public static String decodeEntities(String text) {
        int index = 0;

        for (; (index = text.indexOf('&', index)) >= 0; ++index) {
            // Counts the characters after '&'; with fewer than 2 there is nothing to decode, so an
            // '&' near the end is skipped.
            int remaining = text.length() - (index + 1);
            boolean altered = false;

            if (remaining <= 1) {
                continue;
            }

            if (text.charAt(index + 1) == '#') {
                // A numeric entity needs '#', a digit and ';'. For example, "&#65;" becomes "A".
                if (remaining >= 3) {
                    int code = 0;

                    int digits = 0;
                    boolean finished = false;

                    while (!finished && !altered) {
                        // Stops when the next character would lie past the end of the text.
                        if (digits + 1 >= remaining) {
                            finished = true;
                            continue;
                        }

                        char ch = text.charAt(index + 2 + digits);

                        if (ch != ';') {
                            if (Character.isDigit(ch)) {
                                code = code * 10 + (ch - 48);
                                ++digits;
                            } else {
                                finished = true;
                            }
                        } else if (digits > 0) {
                            text = new StringBuffer()
                                    .append(text.substring(0, index))
                                    .append((char) code)
                                    .append(text.substring(index + 2 + digits + 1))
                                    .toString();

                            altered = true;
                        } else {
                            finished = true;
                        }
                    }
                }
            } else {
                boolean replaced = false;

                // A name matches only together with its ';', so "&lt" with no semicolon is left
                // alone.
                for (int i = 0; i < HTML_ENTITIES.length && !replaced; i += 2) {
                    if (text.startsWith(HTML_ENTITIES[i], index + 1)) {
                        replaced = true;

                        text = new StringBuffer()
                                .append(text.substring(0, index))
                                .append(HTML_ENTITIES[(i + 1)])
                                .append(text.substring(index + 1 + HTML_ENTITIES[i].length()))
                                .toString();
                    }
                }
            }
        }

        return text;
    }

    public static String stripCdata(String value) {
        String result = value;

        // Only text starting with the 9-character "<![CDATA[" changes; the prefix and an optional
        // "]]>" suffix are removed.
        if (value.startsWith("<![CDATA[")) {
            int end = value.length();

            if (value.endsWith("]]>")) {
                end -= 3;
            }

            String inner = value.substring(9, end);

            if (inner == null || inner.length() == 0) {
                inner = "";
            } else if (inner.indexOf('<') != -1 && inner.indexOf('>') != -1) {
                StringBuffer buffer = null;
                int cursor = 0;
                int nextTag = inner.indexOf('<');

                while (nextTag != -1) {
                    int span = inner.substring(cursor + nextTag).indexOf('>');

                    if (span == -1) {
                        // A '<' with no '>' after it is stepped past one character at a time.
                        ++cursor;
                    } else {
                        if (nextTag > 0) {
                            if (buffer == null) {
                                String seed = inner.substring(cursor, cursor + nextTag).trim();

                                buffer = new StringBuffer(seed);
                            } else {
                                String chunk = new StringBuffer().append(" ")
                                        .append(inner.substring(cursor, cursor + nextTag).trim())
                                        .toString();

                                buffer.append(chunk);
                            }
                        }

                        cursor += nextTag + span + 1;
                    }

                    nextTag = inner.substring(cursor).indexOf('<');
                }

                if (buffer == null) {
                    // Tags with no text before any of them give an empty result.
                    inner = "";
                } else {
                    inner = buffer.toString();
                }
            }

            result = inner;
        }

        return result;
    }

    public static String replaceFirst(String input, String token, String replacement) {
        // An empty token, or one longer than the input, returns the input unchanged.
        boolean insufficient = token.length() <= 0 || token.length() > input.length();

        if (insufficient) {
            return input;
        }

        StringBuffer output = new StringBuffer();
        int i = 0;

        while (i < input.length()) {
            if (input.startsWith(token, i)) {
                // next is the index of the token's last character, so the rest after the match is
                // copied whole and the loop ends: replaceFirst("a-b-c", "-", "+") gives "a+b-c".
                int next = i + (token.length() - 1);

                output.append(replacement);
                output.append(input.substring(next + 1));
                break;
            }

            output.append(input.charAt(i));
            ++i;
        }

        return output.toString();
    }
}
