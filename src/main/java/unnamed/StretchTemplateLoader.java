/*
 * Loads stretchable-bitmap templates from a text resource into the templates table, keyed by name.
 * loadFromResource reads the stream a byte at a time into lines and skips blank lines and those
 * starting with "//" or ";". Each remaining line goes to parseTemplateLine, which splits off the
 * key and image path. It then calls parseStretchPart repeatedly to add column parts and then row
 * parts to one WeightedScale, from which a TiledImage is built. Loading stops at the first line
 * that fails, and every failure is logged and reported as false rather than thrown.
 */
package unnamed;

import java.io.InputStream;
import java.util.Hashtable;

public final class StretchTemplateLoader {

    /**
     * Maps each key to its TiledImage; a later line with the same key replaces the earlier entry.
     */
    public Hashtable templates = new Hashtable();

    public final boolean loadFromResource(String resourcePath) {
        InputStream input;

        try {
            input = this.getClass().getResourceAsStream(resourcePath);

            if (input == null) {
                Logger.logError(this,
                        new StringBuffer().append("File not found: ")
                        .append(resourcePath)
                        .toString());
                return false;
            }
        } catch (Throwable cause) {
            Logger.logException(this,
                    cause,
                    new StringBuffer().append("addFromFile - Could not load stretch bitmap template file '")
                    .append(resourcePath)
                    .append("'")
                    .toString());
            return false;
        }

        boolean ok = true;
        byte[] buffer = new byte[512];

        try {
            int bufferIndex = 0;
            int data;

            while ((data = input.read()) != -1 && ok) {
                // Carriage returns are skipped, so CRLF and LF files read the same. A final line
                // with no trailing newline stays in the buffer and is not parsed.
                if (data != 13) {
                    if (data == 10) {
                        // Bytes are decoded with the platform's default encoding.
                        String line = new String(buffer, 0, bufferIndex).trim();

                        bufferIndex = 0;

                        if (!line.startsWith("//") && !line.startsWith(";") && !line.equals("")) {
                            ok = this.parseTemplateLine(line);
                        }
                    } else if (bufferIndex < 512) {
                        buffer[(bufferIndex++)] = (byte) data;
                    }
                }
            }
        } catch (Throwable cause) {
            Logger.logException(this,
                    cause,
                    new StringBuffer().append("addFromFile - Error when loading stretch bitmap template file '")
                    .append(resourcePath)
                    .append("'")
                    .toString());
            ok = false;
        }

        // Runs even after a read error, so the stream is closed on every path past the open.
        try {
            input.close();
        } catch (Throwable cause) {
            Logger.logException(this,
                    cause,
                    new StringBuffer().append("addFromFile - Failed to close stretch bitmap template file '")
                    .append(resourcePath)
                    .append("'")
                    .toString());
        }

        return ok;
    }

    /**
     * Expects "key:image|size:mode,...|size:mode,..." with mode "no" or "repeat" and no space
     * before a size. For example, "btn:img/b.png|4:no,8:repeat,4:no|6:no" stores "/img/b.png" with
     * width 16, fixedWidth 8 and stretchableX set, plus height 6 and fixedHeight 6.
     */
    private boolean parseTemplateLine(String line) {
        boolean recognized = true;
        int separatorIndex = 0;

        try {
            separatorIndex = line.indexOf(':');

            if (separatorIndex < 0) {
                recognized = false;
            } else {
                String key = line.substring(0, separatorIndex).trim();
                // The image path ends at the first '|' after the colon; a line with no '|' is
                // rejected.
                int imageEnd = line.indexOf('|', separatorIndex + 1);

                if (imageEnd >= 0) {
                    String imagePath = new StringBuffer().append("/")
                            .append(line.substring(separatorIndex + 1, imageEnd).trim())
                            .toString();
                    int cursor = imageEnd + 1;

                    WeightedScale weights = new WeightedScale();
                    int next;

                    // parseStretchPart returns the index after a ',' when more parts follow, 0
                    // after the last part and -1 on a syntax error.
                    while (recognized && (next = this.parseStretchPart(line, cursor, weights, true)) != 0) {
                        if (next < 0) {
                            recognized = false;
                        } else {
                            cursor = next;
                        }
                    }

                    if (recognized) {
                        // After the last column part, cursor still points at that part's start, so
                        // this search finds the '|' that ends it and moves to the first row part.
                        recognized = (imageEnd = line.indexOf('|', cursor)) > 0;
                        cursor = imageEnd + 1;
                    }

                    // Row parts run to the end of the line.
                    while (recognized && (next = this.parseStretchPart(line, cursor, weights, false)) != 0) {
                        if (next < 0) {
                            recognized = false;
                        } else {
                            cursor = next;
                        }
                    }

                    if (recognized) {
                        TiledImage template = new TiledImage(imagePath, weights, (byte) 0);

                        this.templates.put(key, template);
                    }
                } else {
                    recognized = false;
                }
            }
        } catch (Throwable cause) {
            recognized = false;
            Logger.logException(this, cause, "addFromDestination failed");
        }

        if (!recognized) {
            Logger.logError(this,
                    new StringBuffer().append("Could not parse stretch bitmap template description: ")
                    .append(line)
                    .toString());
        }

        return recognized;
    }

    private int parseStretchPart(String line, int index, WeightedScale scale, boolean horizontal) {
        int size = 0;
        boolean more = false;

        // With no digits the size is 0; any character other than ':' after the digits, including a
        // leading space, is a syntax error.
        char ch = line.charAt(index++);

        while (Character.isDigit(ch)) {
            size = size * 10 + (ch - 48);
            ch = line.charAt(index++);
        }

        if (ch != ':') {
            Logger.logError(this, "parseAddStretchPart syntax error");
            return -1;
        }

        int start = index;
        int length = 0;

        // The mode name runs to a ',' (more parts follow), a '|' or the end of the line, and is
        // trimmed before it is compared.
        while (index < line.length()) {
            ch = line.charAt(index++);

            if (ch == ',') {
                more = true;
                break;
            }

            if (ch == '|') {
                break;
            }

            ++length;
        }

        String modeName = line.substring(start, start + length).trim();
        int mode;

        if (modeName.equalsIgnoreCase("no")) {
            mode = 0;
        } else if (modeName.equalsIgnoreCase("repeat")) {
            mode = 1;
        } else {
            return -1;
        }

        // Both modes add to width; "no" sizes add to fixedWidth, and any "repeat" sets stretchableX.
        if (horizontal) {
            int m = mode;
            int s = size;
            WeightedScale w = scale;

            scale.columnWidths.addElement(new Integer(s));
            w.columnModes.addElement(new Integer(m));

            w.width += s;

            if (m == 0) {
                w.fixedWidth += s;
            } else {
                w.stretchableX = true;
            }
        } else {
            int m = mode;
            int s = size;
            WeightedScale w = scale;

            // "no" sizes also add to fixedHeight, and any "repeat" part sets stretchableY.
            scale.rowHeights.addElement(new Integer(s));
            w.rowModes.addElement(new Integer(m));

            w.height += s;

            if (m == 0) {
                w.fixedHeight += s;
            } else {
                w.stretchableY = true;
            }
        }

        // Returns the index just past the ',' so the caller resumes there; 0 ends the list.
        return more ? index : 0;
    }
}
