/*
 * Holds two independent pieces: an int stack that doubles its array when full and answers pop on
 * an empty stack with 15, and the static layout routine wrapText. wrapText walks the text once and
 * cuts it at CR and LF, and in HTML mode also at each '<'. Each run becomes TextSegments placed at
 * x and y offsets. Tags push or pop ItemRef styles on a local stack and set the current link. Line
 * breaks advance y by the current font's height, and the last allowed line can end in an ellipsis.
 */
package unnamed;

import java.util.Vector;

public final class TextWrapper {
    private int[] stack;
    private int top;
    /**
     * Returned by pop on an empty stack, so callers cannot tell it apart from a pushed 15.
     */
    private int emptyValue;

    public TextWrapper(byte unusedType) {
        this.stack = new int[64];
        this.top = -1;
        this.emptyValue = 15;
    }

    public final int pop() {
        if (top < 0) {
            return emptyValue;
        }
        return stack[top--];
    }

    public final void push(int value) {
        ++top;
        if (top >= stack.length) {
            // top equals the old length here, so a 64-slot stack grows to 128 on the 65th push.
            int newCap = Math.max(stack.length << 1, top);
            int[] newStack = new int[newCap];
            for (int i = 0; i < stack.length; ++i) {
                newStack[i] = stack[i];
            }
            stack = newStack;
        }
        this.stack[top] = value;
    }

    public TextWrapper() {}

    /**
     * Returns null for null or empty text, otherwise a Vector of TextSegment runs with x/y
     * positions. lineWidth -1 disables wrapping. maxLines -1 means unlimited, and scrollMode 3
     * ignores maxLines. isHtml enables the b, i, u, a, font and br tags.
     */
    public static Vector wrapText(String text, int lineWidth, BitmapFont font, int color, int scrollMode, boolean isHtml, boolean allowEllipsis, int maxLines) {
        if (text == null || text.length() == 0) {
            return null;
        }

        // lineNum counts finished lines, and linkIndex numbers links that have an href from 0.
        // currentFont is the style applied to new segments, and fontStack holds the styles it
        // replaced.
        int len = text.length();
        int pos = 0;
        int xOffset = 0;
        int yOffset = 0;
        int lineNum = 0;
        int linkIndex = -1;
        String currentUrl = null;
        ItemRef currentFont = new ItemRef();
        Vector fontStack = new Vector();
        Vector segments = new Vector();

        currentFont.font = font;
        currentFont.color = color;

        boolean done = false;
        // done is set when a tag is unsupported or lacks '>', when nothing fits at a line start,
        // or when the last line runs out of room.
        while (!done && pos < len && (maxLines == -1 || scrollMode == 3 || lineNum < maxLines)) {
            boolean isLastLine = scrollMode != 3 && maxLines != -1 && lineNum == maxLines - 1;

            int lineEnd;
            if (isHtml) {
                // lineLen below counts the plain characters before the next delimiter, or up to
                // the end when none remains.
                lineEnd = TextUtils.indexOfAny(text, "<\r\n", pos);
            } else {
                lineEnd = TextUtils.indexOfAny(text, "\r\n", pos);
            }

            int lineLen;
            if (lineEnd < 0) {
                lineLen = len - pos;
            } else {
                lineLen = lineEnd - pos;
            }

            if (lineLen == 0) {
                // at a newline or tag
                int rem = len - pos;
                char c = text.charAt(pos);

                // This branch handles CR and every tag except br. LF and <br go to the else branch
                // below, which starts a new line.
                if (c != '\n' && (!isHtml || rem < 3 || !text.regionMatches(true, pos, "<br", 0, 3))) {
                    // CR and CRLF each count as a single break.
                    if (c == '\r') {
                        lineNum++;
                        yOffset += currentFont.font.getHeight();
                        xOffset = 0;
                        pos++;
                        if (pos < len && text.charAt(pos) == '\n') {
                            pos++;
                        }
                    } else if (isHtml) {
                        if (rem >= 2 && text.regionMatches(false, pos, "</", 0, 2)) {
                            // closing tag
                            if (!fontStack.isEmpty()) {
                                // Any closing tag restores the most recently pushed style,
                                // whatever its name. One whose name begins with a or A also clears
                                // the link. Without a later '>', layout stops.
                                currentFont = (ItemRef) fontStack.lastElement();
                                fontStack.removeElementAt(fontStack.size() - 1);
                            }
                            int closeBracket = text.indexOf('>', pos + 2);
                            if (closeBracket >= 0) {
                                if (Character.toUpperCase(text.charAt(pos + 2)) == 'A') {
                                    currentUrl = null;
                                }
                                pos = closeBracket + 1;
                            } else {
                                done = true;
                            }
                        } else if (rem >= 3 && text.regionMatches(true, pos, "<b>", 0, 3)) {
                            // b, i and u push the current style, then derive a font with that one
                            // flag added; the colour is kept.
                            ItemRef old = currentFont;
                            fontStack.addElement(old);
                            currentFont = new ItemRef();
                            currentFont.color = old.color;
                            currentFont.font = old.font.deriveFont(true, old.font.isItalic(), old.font.isUnderlined());
                            pos += 3;
                        } else if (rem >= 3 && text.regionMatches(true, pos, "<i>", 0, 3)) {
                            ItemRef old = currentFont;
                            fontStack.addElement(old);
                            currentFont = new ItemRef();
                            currentFont.color = old.color;
                            currentFont.font = old.font.deriveFont(old.font.isBold(), true, old.font.isUnderlined());
                            pos += 3;
                        } else if (rem >= 3 && text.regionMatches(true, pos, "<u>", 0, 3)) {
                            ItemRef old = currentFont;
                            fontStack.addElement(old);
                            currentFont = new ItemRef();
                            currentFont.color = old.color;
                            currentFont.font = old.font.deriveFont(old.font.isBold(), old.font.isItalic(), true);
                            pos += 3;
                        } else if (rem >= 3 && text.regionMatches(true, pos, "<a ", 0, 3)) {
                            // Only the forms href=" and href=\" are read, giving eqOff 6 or 7 to
                            // skip past the opening quote. For <a href="x"> the value is x, and a
                            // backslash before the closing quote is left out of it. An a tag
                            // pushes no style, and one without a usable href leaves currentUrl
                            // null.
                            int closeBracket = text.indexOf('>', pos + 3);
                            if (closeBracket >= 0) {
                                int tagEnd = closeBracket;
                                int searchStart = pos + 3;
                                String href = null;
                                int hrefEq = text.indexOf("href=", searchStart);
                                int eqOff = 0;
                                if (hrefEq >= searchStart) {
                                    if (text.charAt(hrefEq + 5) == '"') {
                                        eqOff = 6;
                                    } else if (text.startsWith("\\\"", hrefEq + 5)) {
                                        eqOff = 7;
                                    }
                                }
                                if (hrefEq >= searchStart && eqOff > 0 && hrefEq + eqOff + 1 <= tagEnd) {
                                    int quote = text.indexOf('"', hrefEq + eqOff);
                                    if (quote > hrefEq && quote <= tagEnd) {
                                        if (text.charAt(quote - 1) == '\\') {
                                            quote--;
                                        }
                                        href = text.substring(hrefEq + eqOff, quote);
                                    }
                                }
                                currentUrl = href;
                                if (href != null) {
                                    // Segments of the n-th link that has an href carry itemIndex
                                    // n, counting from 0.
                                    linkIndex++;
                                }
                                pos = closeBracket + 1;
                            } else {
                                done = true;
                            }
                        } else if (rem >= 5 && text.regionMatches(true, pos, "<font", 0, 5)) {
                            int closeBracket = text.indexOf('>', pos + 5);
                            if (closeBracket >= 0) {
                                ItemRef old = currentFont;
                                // font pushes a style even when no colour is read, so its closing
                                // tag has one to pop.
                                fontStack.addElement(old);
                                currentFont = new ItemRef();
                                currentFont.color = old.color;
                                currentFont.font = old.font;
                                int colorAttrIdx;
                                int tagEndIdx = closeBracket;
                                int searchStartIdx = pos + 5;
                                // The attribute must be exactly ' color="#' followed by six hex
                                // digits, with the closing quote at offset 15, all before the '>'.
                                // For color="#FF8000" the pairs parse to 255, 128 and 0, giving
                                // 0xFF8000. A non-hex digit makes Integer.parseInt throw out of
                                // wrapText.
                                if ((colorAttrIdx = text.indexOf(" color=\"#", searchStartIdx)) >= searchStartIdx && colorAttrIdx + 16 <= tagEndIdx && text.charAt(colorAttrIdx + 15) == '"') {
                                    int colorStart = colorAttrIdx + 9;
                                    int r = Integer.parseInt(text.substring(colorStart, colorStart + 2), 16);
                                    colorStart += 2;
                                    int g = Integer.parseInt(text.substring(colorStart, colorStart + 2), 16);
                                    colorStart += 2;
                                    int b = Integer.parseInt(text.substring(colorStart, colorStart + 2), 16);
                                    currentFont.color = (r << 16) | (g << 8) | b;
                                }
                                pos = closeBracket + 1;
                            } else {
                                done = true;
                            }
                        } else {
                            // unsupported tag stops the layout
                            done = true;
                        }
                    }
                } else {
                    // An LF or a <br...> tag ends the line, and y grows by the current font's
                    // height.
                    lineNum++;
                    yOffset += currentFont.font.getHeight();
                    xOffset = 0;
                    if (text.charAt(pos) == '\n') {
                        pos++;
                    } else {
                        int closeBracket;
                        if ((closeBracket = text.indexOf('>', pos + 3)) >= 0) {
                            pos = closeBracket + 1;
                        } else {
                            done = true;
                        }
                    }
                }
            } else {
                // Word wrapping is off only on a limited last line with scrollMode other than 2.
                boolean wrapAtSpace = isLastLine && scrollMode != 2 ? false : true;
                // Room for "..." is reserved only on a limited last line with scrollMode other than
                // 0 and 3.
                int ellipsisWidth = isLastLine && scrollMode != 0 && scrollMode != 3 ? currentFont.font.stringWidth("...") : 0;
                // lineWidth -1 leaves remainingWidth at -1, so the whole run goes on the line.
                int remainingWidth = lineWidth == -1 ? -1 : lineWidth - xOffset;
                int charsFit;
                boolean foundSpace = false;
                if (remainingWidth == -1) {
                    charsFit = lineLen;
                } else {
                    // The result of wrapStringWidth is taken as the number of run characters that
                    // fit. When the run is cut and an ellipsis is due, characters are dropped
                    // until the kept text plus '...' fits.
                    if ((charsFit = currentFont.font.wrapStringWidth(remainingWidth, text, pos, lineLen)) < lineLen && ellipsisWidth > 0) {
                        while (charsFit > 0 && currentFont.font.substringWidth(text, pos, charsFit) + ellipsisWidth > remainingWidth) {
                            charsFit--;
                        }
                    }
                    // Backs up to the last space. foundSpace marks that a space was found; a
                    // space at index 0 leaves charsFit 0.
                    if (charsFit < lineLen && wrapAtSpace) {
                        // With 'hello world' and 8 characters fitting, k finds the space at 5, so
                        // 'hello' is emitted and the next line starts at 'world'.
                        for (int k = charsFit - 1; k >= 0; k--) {
                            if (text.charAt(pos + k) == ' ') {
                                foundSpace = true;
                                charsFit = k;
                                break;
                            }
                        }
                    }
                }

                // Nothing fits. After earlier content on the line, the run moves to a new line
                // with leading spaces dropped. At the start of a line, layout stops, since pos
                // could not advance.
                if (charsFit <= 0) {
                    if (xOffset > 0) {
                        while (pos < len && text.charAt(pos) == ' ') {
                            pos++;
                        }
                        lineNum++;
                        yOffset += currentFont.font.getHeight();
                        xOffset = 0;
                        // Before leaving a limited last line, trim earlier segments so an ellipsis
                        // fits. seg.textStart holds the segment's start offset in text.
                        if (isLastLine && segments.size() > 0 && ellipsisWidth > 0 && pos < len) {
                            // Segments that start too far right for an ellipsis are dropped,
                            // keeping at least one. The last one is then cut back a character at a
                            // time until its x, its kept width and '...' fit within lineWidth. The
                            // main loop then ends, because lineNum has reached maxLines.
                            while (segments.size() > 1 && ((TextSegment) segments.lastElement()).x + ellipsisWidth > lineWidth) {
                                segments.removeElementAt(segments.size() - 1);
                            }
                            if (segments.size() > 0) {
                                TextSegment seg = (TextSegment) segments.lastElement();
                                int fit;
                                int segLen = seg.text.length();
                                for (fit = segLen; fit > 0; fit--) {
                                    int w = seg.x + seg.style.font.substringWidth(text, seg.textStart, fit) + ellipsisWidth;
                                    if (w <= lineWidth) {
                                        break;
                                    }
                                }
                                if (wrapAtSpace && fit < seg.text.length()) {
                                    for (int k = fit - 1; k >= 0; k--) {
                                        if (text.charAt(seg.textStart + k) == ' ') {
                                            fit = k;
                                            break;
                                        }
                                    }
                                }
                                seg.text = new StringBuffer().append(text.substring(seg.textStart, seg.textStart + fit)).append("...").toString();
                                seg.width = seg.style.font.stringWidth(seg.text);
                            }
                        }
                    } else {
                        done = true;
                    }
                } else if (charsFit < lineLen && wrapAtSpace && !foundSpace && xOffset > 0) {
                    if (isLastLine) {
                        done = true;
                        if (ellipsisWidth > 0) {
                            int space = remainingWidth;
                            if (space >= ellipsisWidth) {
                                TextSegment seg = new TextSegment();
                                seg.x = xOffset;
                                seg.y = yOffset;
                                seg.textStart = pos;
                                seg.text = "...";
                                seg.width = ellipsisWidth;
                                seg.style = currentFont;
                                seg.value = null;
                                seg.itemIndex = -1;
                                segments.addElement(seg);
                            }
                        }
                    } else {
                        xOffset = 0;
                        lineNum++;
                        yOffset += currentFont.font.getHeight();
                    }
                } else {
                    TextSegment seg = new TextSegment();
                    seg.x = xOffset;
                    seg.y = yOffset;
                    seg.textStart = pos;
                    // textStart records where the segment began in text, so the ellipsis trim can
                    // measure it again later.
                    seg.text = text.substring(pos, pos + charsFit);
                    // The ellipsis is added only when the run was cut, and ellipsisWidth is
                    // non-zero only on a limited last line.
                    if (charsFit < lineLen && ellipsisWidth > 0) {
                        seg.text = new StringBuffer().append(seg.text).append("...").toString();
                    }
                    seg.width = currentFont.font.stringWidth(seg.text);
                    seg.style = currentFont;
                    seg.value = currentUrl;
                    // Outside a link, itemIndex is -1 and value is null; inside one, value carries
                    // the href.
                    seg.itemIndex = currentUrl == null ? -1 : linkIndex;
                    segments.addElement(seg);

                    if (charsFit <= 0) {
                        done = true;
                    } else if (charsFit < lineLen) {
                        // A cut run breaks the line, and the spaces at the break are skipped so
                        // the next line starts on a word.
                        pos += charsFit;
                        while (pos < len && text.charAt(pos) == ' ') {
                            pos++;
                        }
                        xOffset = 0;
                        lineNum++;
                        yOffset += currentFont.font.getHeight();
                    } else {
                        // The whole run fit, so the next run, which follows a tag, continues on
                        // this line at the new x.
                        pos += lineLen;
                        xOffset += seg.width;
                    }
                }
            }
        }

        return segments;
    }
}
