/*
 * Implements a single-row text field driven by a phone keypad, where each press of a mapped key
 * inserts the first character of that key's string, or, while the previous character is still
 * pending, replaces it with the next one. A pause, a different key or an arrow commits the pending
 * character. handleKey turns KeyStateTracker masks into edits that pass through deleteRange,
 * shiftLineStartsAfterEdit and updateRowLayout into the parallel row vectors, then through
 * moveCaretTo and ensureVisible, which slide the one visible row so the caret stays in view. paint
 * draws that row with the selection highlighted, caching a rendered image per row for monospace
 * fonts, and update drives the caret blink and the TextIndicator that shows the input mode and the
 * key being cycled. The key tables are chosen from the microedition.locale property, and the
 * code-point tables are turned into strings when the first instance is built.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Single-line multi-tap text input field widget.
 * Picks its key maps from the device locale and handles text selection, a blinking caret,
 * input mode switching with an on-screen indicator, scrolling and per-line image caching.
 */
public class T9TextField extends Actor {

    /* -- Key mapping - Default Latin tables -- */
    private static final String[] defaultLowerKeys = {
            ".,-?!'@_:;/()%1",
            "abcåäæà2",
            "defèé3",
            "ghiì4",
            "jkl5",
            "mnoñöøò6",
            "pqrsß7",
            "tuvüù8",
            "wxyz9"
    };

    /**
     * Upper-case twin of the default table. handleKeyPress reads the upper table in modes 0, 2 and
     * 3 and the lower one only in mode 1, so each pair must keep nine rows in the same key order;
     * row i serves keyToIndex index i + 1, and the string order is the multi-tap order.
     */
    private static final String[] defaultUpperKeys = {
            ".,-?!'@_:;/()%1",
            "ABCÅÄÆÀ2",
            "DEFÈÉ3",
            "GHIÌ4",
            "JKL5",
            "MNOÑÖØÒ6",
            "PQRSß7",
            "TUVÜÙ8",
            "WXYZ9"
    };

    /* -- Key mapping - Language overrides -- */
    private static final String[] danishLowerKeys = {
            ".,-?!'@_:;/()%1", "abcæåáàä2", "deféè3", "ghi4", "jkl5", "mnoøöóòô6", "pqrsß7", "tuvü8", "wxyz9"
    };
    /**
     * Same nine-row shape as the default pair; setKeyLayoutByLocale pairs it with danishLowerKeys
     * for locales starting with "da".
     */
    private static final String[] danishUpperKeys = {
            ".,-?!'@_:;/()%1", "ABCÆÅÁÀÄ2", "DEFÉÈ3", "GHI4", "JKL5", "MNOØÖÓÒÔ6", "PQRSß7", "TUVÜ8", "WXYZ9"
    };

    /**
     * A held key or numeric mode jumps to the first digit found in the row's string, so every row
     * keeps its digit even when accented letters are added before it.
     */
    private static final String[] dutchLowerKeys = {
            ".,-?!'@_:;/()%1",
            "abcçäáàâ2",
            "defëéèê3",
            "ghiïíìî4",
            "jkl5",
            "mnoöóòô6",
            "pqrsß7",
            "tuvüúûù8",
            "wxyz9"
    };
    private static final String[] dutchUpperKeys = {
            ".,-?!'@_:;/()%1",
            "ABCÇÄÁÀÂ2",
            "DEFËÉÈÊ3",
            "GHIÏÍÌÎ4",
            "JKL5",
            "MNOÖÓÒÔ6",
            "PQRSß7",
            "TUVÜÚÛÙ8",
            "WXYZ9"
    };

    /**
     * Plain rows with only the base letters and the digit, so for example the row for index 2
     * cycles through four characters before wrapping back to its first.
     */
    private static final String[] englishLowerKeys = {
            ".,-?!'@_:;/()%1",
            "abc2",
            "def3",
            "ghi4",
            "jkl5",
            "mno6",
            "pqrs7",
            "tuv8",
            "wxyz9"
    };
    /**
     * Used for every locale starting with "en"; it has the same nine rows as englishLowerKeys.
     */
    private static final String[] englishUpperKeys = {
            ".,-?!'@_:;/()%1",
            "ABC2",
            "DEF3",
            "GHI4",
            "JKL5",
            "MNO6",
            "PQRS7",
            "TUV8",
            "WXYZ9"
    };

    /**
     * Longer rows mean more taps before the digit; in this table the row for index 2 has nine
     * characters.
     */
    private static final String[] frenchLowerKeys = {
            ".,-?!'@_:;/()%1",
            "abcçàâáä2",
            "deféèêë3",
            "ghiîïí4",
            "jkl5",
            "mnoôóöñ6",
            "pqrsß7",
            "tuvùûúü8",
            "wxyz9"
    };
    private static final String[] frenchUpperKeys = {
            ".,-?!'@_:;/()%1",
            "ABCÇÀÂÁÄ2",
            "DEFÉÈÊË3",
            "GHIÎÏÍ4",
            "JKL5",
            "MNOÔÓÖÑ6",
            "PQRSß7",
            "TUVÙÛÚÜ8",
            "WXYZ9"
    };

    /**
     * Rows differ from the default only in which extra letters sit between the base letters and
     * the digit.
     */
    private static final String[] germanLowerKeys = {
            ".,-?!'@_:;/()%1",
            "abcäáà2",
            "deféè3",
            "ghi4",
            "jkl5",
            "mnoö6",
            "pqrsß7",
            "tuvü8",
            "wxyz9"
    };
    private static final String[] germanUpperKeys = {
            ".,-?!'@_:;/()%1",
            "ABCÄÁÀ2",
            "DEFÉÈ3",
            "GHI4",
            "JKL5",
            "MNOÖ6",
            "PQRSß7",
            "TUVÜ8",
            "WXYZ9"
    };

    /**
     * Selected for locales starting with "it".
     */
    private static final String[] italianLowerKeys = {
            ".,-?!'@_:;/()%1",
            "abcà2",
            "defèé3",
            "ghiì4",
            "jkl5",
            "mnoò6",
            "pqrs7",
            "tuvù8",
            "wxyz9"
    };
    private static final String[] italianUpperKeys = {
            ".,-?!'@_:;/()%1",
            "ABCÀ2",
            "DEFÈÉ3",
            "GHIÌ4",
            "JKL5",
            "MNOÒ6",
            "PQRS7",
            "TUVÙ8",
            "WXYZ9"
    };

    /**
     * Selected for locales starting with "no"; the other Scandinavian tables are chosen by "da"
     * and "sv".
     */
    private static final String[] norwegianLowerKeys = {
            ".,-?!'@_:;/()%1",
            "abcåæáàä2",
            "deféè3",
            "ghi4",
            "jkl5",
            "mnoøóòôö6",
            "pqrsß7",
            "tuvü8",
            "wxyz9"
    };
    private static final String[] norwegianUpperKeys = {
            ".,-?!'@_:;/()%1",
            "ABCÅÆÁÀÄ2",
            "DEFÉÈ3",
            "GHI4",
            "JKL5",
            "MNOØÓÒÔÖ6",
            "PQRSß7",
            "TUVÜ8",
            "WXYZ9"
    };

    /**
     * Swedish rows are short, so the digit comes up sooner when cycling.
     */
    private static final String[] swedishLowerKeys = {
            ".,-?!'@_:;/()%1", "abcåä2", "defé3", "ghi4", "jkl5", "mnoö6", "pqrs7", "tuvü8", "wxyz9"
    };
    private static final String[] swedishUpperKeys = {
            ".,-?!'@_:;/()%1", "ABCÅÄ2", "DEFÉ3", "GHI4", "JKL5", "MNOÖ6", "PQRS7", "TUVÜ8", "WXYZ9"
    };

    /**
     * Its first row is two characters longer than in the other tables, so cycling the punctuation
     * key takes two more taps to reach the digit.
     */
    private static final String[] spanishLowerKeys = {
            ".,-?!'@_:;/()¿¡%1",
            "abcáãç2",
            "defé3",
            "ghií4",
            "jkl5",
            "mnoóñ6",
            "pqrs7",
            "tuvúü8",
            "wxyz9"
    };
    private static final String[] spanishUpperKeys = {
            ".,-?!'@_:;/()¿¡%1",
            "ABCÁÃÇ2",
            "DEFÉ3",
            "GHIÍ4",
            "JKL5",
            "MNOÓÑ6",
            "PQRS7",
            "TUVÚÜ8",
            "WXYZ9"
    };

    /**
     * Selected for locales starting with "pt".
     */
    private static final String[] portugueseLowerKeys = {
            ".,-?!'@_:;/()%1",
            "abcçãáàâ2",
            "deféê3",
            "ghií4",
            "jkl5",
            "mnoõóôñ6",
            "pqrs7",
            "tuvúü8",
            "wxyz9"
    };
    private static final String[] portugueseUpperKeys = {
            ".,-?!'@_:;/()%1",
            "ABCÇÃÁÀÂ2",
            "DEFÉÊ3",
            "GHIÍ4",
            "JKL5",
            "MNOÕÓÔÑ6",
            "PQRS7",
            "TUVÚÜ8",
            "WXYZ9"
    };

    /* -- Key mapping - Bulgarian (built from code points) -- */
    private static String[] bulgarianLowerKeys = null;
    /**
     * Held as code points and turned into strings by buildLanguageTable in the constructor; each
     * inner array becomes one key string, so the outer array must keep the same nine-row order as
     * the string tables.
     */
    private static final int[][] bulgarianLowerCodes = {
            {0x002E, 0x002C, 0x002D, 0x003F, 0x0021, 0x0027, 0x0040, 0x005F, 0x003A, 0x003B, 0x002F, 0x0028, 0x0029, 0x0025, 0x0031},
            {0x0430, 0x0431, 0x0432, 0x0433, 0x0491, 0x0032},
            {0x0434, 0x0435, 0x0451, 0x0436, 0x0437, 0x0454, 0x0033},
            {0x0438, 0x0439, 0x043A, 0x043B, 0x0456, 0x0457, 0x0034},
            {0x043C, 0x043D, 0x043E, 0x043F, 0x0035},
            {0x0440, 0x0441, 0x0442, 0x0443, 0x0036},
            {0x0444, 0x0445, 0x0446, 0x0447, 0x0037},
            {0x0448, 0x0449, 0x044A, 0x044B, 0x0038},
            {0x044C, 0x044D, 0x044E, 0x044F, 0x0039},
    };
    /**
     * Null until the first constructor call fills it. setKeyLayoutByLocale is an instance method
     * that first runs after that step, so it never picks up a null table.
     */
    private static String[] bulgarianUpperKeys = null;
    /**
     * Converted into bulgarianUpperKeys with the lower-case codes in the same constructor pass.
     */
    private static final int[][] bulgarianUpperCodes = {
            {0x002E, 0x002C, 0x002D, 0x003F, 0x0021, 0x0027, 0x0040, 0x005F, 0x003A, 0x003B, 0x002F, 0x0028, 0x0029, 0x0025, 0x0031},
            {0x0410, 0x0411, 0x0412, 0x0413, 0x0490, 0x0032},
            {0x0414, 0x0415, 0x0401, 0x0416, 0x0417, 0x0404, 0x0033},
            {0x0418, 0x0419, 0x041A, 0x041B, 0x0406, 0x0407, 0x0034},
            {0x041C, 0x041D, 0x041E, 0x041F, 0x0035},
            {0x0420, 0x0421, 0x0422, 0x0423, 0x0036},
            {0x0424, 0x0425, 0x0426, 0x0427, 0x0037},
            {0x0428, 0x0429, 0x042A, 0x042B, 0x0038},
            {0x042C, 0x042D, 0x042E, 0x042F, 0x0039},
    };

    /* -- Key mapping - Czech (built from code points) -- */
    private static String[] czechLowerKeys = null;
    /**
     * Converted into czechLowerKeys on first construction; each inner array is one key string.
     */
    private static final int[][] czechLowerCodes = {
            {0x002E, 0x002C, 0x002D, 0x003F, 0x0021, 0x0027, 0x0040, 0x005F, 0x003A, 0x003B, 0x002F, 0x0028, 0x0029, 0x0025, 0x0031},
            {0x0061, 0x0062, 0x0063, 0x00E1, 0x010D, 0x00E4, 0x0105, 0x0107, 0x0032},
            {0x0064, 0x0065, 0x0066, 0x010F, 0x00E9, 0x011B, 0x0119, 0x0033},
            {0x0067, 0x0068, 0x0069, 0x00ED, 0x0034},
            {0x006A, 0x006B, 0x006C, 0x013A, 0x013E, 0x0142, 0x0035},
            {0x006D, 0x006E, 0x006F, 0x0148, 0x00F3, 0x00F4, 0x0144, 0x00F6, 0x0036},
            {0x0070, 0x0071, 0x0072, 0x0073, 0x0159, 0x0161, 0x0155, 0x015B, 0x0037},
            {0x0074, 0x0075, 0x0076, 0x0165, 0x00FA, 0x016F, 0x00FC, 0x0038},
            {0x0077, 0x0078, 0x0079, 0x007A, 0x00FD, 0x017E, 0x017A, 0x017C, 0x0039},
    };
    /**
     * Filled once by the first constructor call and then shared by every instance.
     */
    private static String[] czechUpperKeys = null;
    private static final int[][] czechUpperCodes = {
            {0x002E, 0x002C, 0x002D, 0x003F, 0x0021, 0x0027, 0x0040, 0x005F, 0x003A, 0x003B, 0x002F, 0x0028, 0x0029, 0x0025, 0x0031},
            {0x0041, 0x0042, 0x0043, 0x00C1, 0x010C, 0x00C4, 0x0104, 0x0106, 0x0032},
            {0x0044, 0x0045, 0x0046, 0x010E, 0x00C9, 0x011A, 0x0118, 0x0033},
            {0x0047, 0x0048, 0x0049, 0x00CD, 0x0034},
            {0x004A, 0x004B, 0x004C, 0x0139, 0x013D, 0x0141, 0x0035},
            {0x004D, 0x004E, 0x004F, 0x0147, 0x00D3, 0x00D4, 0x0143, 0x00D6, 0x0036},
            {0x0050, 0x0051, 0x0052, 0x0053, 0x0158, 0x0160, 0x0154, 0x015A, 0x0037},
            {0x0054, 0x0055, 0x0056, 0x0164, 0x00DA, 0x016E, 0x00DC, 0x0038},
            {0x0057, 0x0058, 0x0059, 0x005A, 0x00DD, 0x017D, 0x0179, 0x017B, 0x0039},
    };

    /* -- Key mapping - Greek (built from code points) -- */
    private static String[] greekLowerKeys = null;
    /**
     * Converted into greekLowerKeys on first construction.
     */
    private static final int[][] greekLowerCodes = {
            {0x002E, 0x002C, 0x002D, 0x003F, 0x0021, 0x0027, 0x0040, 0x005F, 0x003A, 0x003B, 0x002F, 0x0028, 0x0029, 0x0025, 0x0031},
            {0x03B1, 0x03B2, 0x03B3, 0x03AC, 0x0032},
            {0x03B4, 0x03B5, 0x03B6, 0x03AD, 0x0033},
            {0x03B7, 0x03B8, 0x03B9, 0x03AE, 0x03AF, 0x0034},
            {0x03BA, 0x03BB, 0x03BC, 0x0035},
            {0x03BD, 0x03BE, 0x03BF, 0x03CC, 0x0036},
            {0x03C0, 0x03C1, 0x03C2, 0x03C3, 0x0037},
            {0x03C4, 0x03C5, 0x03C6, 0x03CD, 0x0038},
            {0x03C7, 0x03C8, 0x03C9, 0x03CE, 0x0039},
    };
    /**
     * Filled once by the first constructor call and then shared by every instance.
     */
    private static String[] greekUpperKeys = null;
    /**
     * Its row for index 7 has one entry fewer than the lower-case row, so that key cycles through
     * fewer characters in modes 0, 2 and 3.
     */
    private static final int[][] greekUpperCodes = {
            {0x002E, 0x002C, 0x002D, 0x003F, 0x0021, 0x0027, 0x0040, 0x005F, 0x003A, 0x003B, 0x002F, 0x0028, 0x0029, 0x0025, 0x0031},
            {0x0391, 0x0392, 0x0393, 0x0386, 0x0032},
            {0x0394, 0x0395, 0x0396, 0x0388, 0x0033},
            {0x0397, 0x0398, 0x0399, 0x0389, 0x038A, 0x0034},
            {0x039A, 0x039B, 0x039C, 0x0035},
            {0x039D, 0x039E, 0x039F, 0x038C, 0x0036},
            {0x03A0, 0x03A1, 0x03A3, 0x0037},
            {0x03A4, 0x03A5, 0x03A6, 0x038E, 0x0038},
            {0x03A7, 0x03A8, 0x03A9, 0x038F, 0x0039},
    };

    /* -- Key mapping - Polish/Romanian/Russian/Hungarian (built from code points) -- */
    private static String[] polishLowerKeys = null;
    /**
     * Converted into polishLowerKeys on first construction.
     */
    private static final int[][] polishLowerCodes = {
            {0x002E, 0x002C, 0x002D, 0x003F, 0x0021, 0x0027, 0x0040, 0x005F, 0x003A, 0x003B, 0x002F, 0x0028, 0x0029, 0x0025, 0x0031},
            {0x0061, 0x0062, 0x0063, 0x0105, 0x0107, 0x00E4, 0x00E1, 0x010D, 0x0032},
            {0x0064, 0x0065, 0x0066, 0x0119, 0x010F, 0x00E9, 0x011B, 0x0033},
            {0x0067, 0x0068, 0x0069, 0x00ED, 0x0034},
            {0x006A, 0x006B, 0x006C, 0x0142, 0x013A, 0x013E, 0x0035},
            {0x006D, 0x006E, 0x006F, 0x0144, 0x00F3, 0x00F6, 0x0148, 0x00F4, 0x0036},
            {0x0070, 0x0071, 0x0072, 0x0073, 0x015B, 0x0159, 0x0155, 0x0161, 0x0037},
            {0x0074, 0x0075, 0x0076, 0x00FC, 0x0165, 0x00FA, 0x016F, 0x0038},
            {0x0077, 0x0078, 0x0079, 0x007A, 0x017A, 0x017C, 0x00FD, 0x017E, 0x0039},
    };
    /**
     * Filled once by the first constructor call and then shared by every instance.
     */
    private static String[] polishUpperKeys = null;
    private static final int[][] polishUpperCodes = {
            {0x002E, 0x002C, 0x002D, 0x003F, 0x0021, 0x0027, 0x0040, 0x005F, 0x003A, 0x003B, 0x002F, 0x0028, 0x0029, 0x0025, 0x0031},
            {0x0041, 0x0042, 0x0043, 0x0104, 0x0106, 0x00C4, 0x00C1, 0x010C, 0x0032},
            {0x0044, 0x0045, 0x0046, 0x0118, 0x010E, 0x00C9, 0x011A, 0x0033},
            {0x0047, 0x0048, 0x0049, 0x00CD, 0x0034},
            {0x004A, 0x004B, 0x004C, 0x0141, 0x0139, 0x013D, 0x0035},
            {0x004D, 0x004E, 0x004F, 0x0143, 0x00D3, 0x00D6, 0x0147, 0x00D4, 0x0036},
            {0x0050, 0x0051, 0x0052, 0x0053, 0x015A, 0x0158, 0x0154, 0x0160, 0x0037},
            {0x0054, 0x0055, 0x0056, 0x00DC, 0x0164, 0x00DA, 0x016E, 0x0038},
            {0x0057, 0x0058, 0x0059, 0x005A, 0x0179, 0x017B, 0x00DD, 0x017D, 0x0039},
    };

    /**
     * Filled once by the first constructor call from romanianLowerCodes.
     */
    private static String[] romanianLowerKeys = null;
    /**
     * Its row for index 7 has one entry more than the upper-case row, so the cycle length for that
     * key depends on the mode.
     */
    private static final int[][] romanianLowerCodes = {
            {0x002E, 0x002C, 0x002D, 0x003F, 0x0021, 0x0027, 0x0040, 0x005F, 0x003A, 0x003B, 0x002F, 0x0028, 0x0029, 0x0025, 0x0031},
            {0x0061, 0x0062, 0x0063, 0x0103, 0x00E2, 0x00E1, 0x00E4, 0x0032},
            {0x0064, 0x0065, 0x0066, 0x00E9, 0x0033},
            {0x0067, 0x0068, 0x0069, 0x00EE, 0x00ED, 0x0034},
            {0x006A, 0x006B, 0x006C, 0x0035},
            {0x006D, 0x006E, 0x006F, 0x00F3, 0x00F6, 0x0151, 0x0036},
            {0x0070, 0x0071, 0x0072, 0x0073, 0x015F, 0x00DF, 0x0037},
            {0x0074, 0x0075, 0x0076, 0x0163, 0x00FA, 0x00FC, 0x0171, 0x0038},
            {0x0077, 0x0078, 0x0079, 0x007A, 0x0039},
    };
    /**
     * Filled once by the first constructor call from romanianUpperCodes.
     */
    private static String[] romanianUpperKeys = null;
    private static final int[][] romanianUpperCodes = {
            {0x002E, 0x002C, 0x002D, 0x003F, 0x0021, 0x0027, 0x0040, 0x005F, 0x003A, 0x003B, 0x002F, 0x0028, 0x0029, 0x0025, 0x0031},
            {0x0041, 0x0042, 0x0043, 0x0102, 0x00C2, 0x00C1, 0x00C4, 0x0032},
            {0x0044, 0x0045, 0x0046, 0x00C9, 0x0033},
            {0x0047, 0x0048, 0x0049, 0x00CE, 0x00CD, 0x0034},
            {0x004A, 0x004B, 0x004C, 0x0035},
            {0x004D, 0x004E, 0x004F, 0x00D3, 0x00D6, 0x0150, 0x0036},
            {0x0050, 0x0051, 0x0052, 0x0053, 0x015E, 0x0037},
            {0x0054, 0x0055, 0x0056, 0x0162, 0x00DA, 0x00DC, 0x0170, 0x0038},
            {0x0057, 0x0058, 0x0059, 0x005A, 0x0039},
    };

    /**
     * Filled once by the first constructor call from russianLowerCodes.
     */
    private static String[] russianLowerKeys = null;
    /**
     * Converted into russianLowerKeys on first construction; the rows have four to six entries
     * each.
     */
    private static final int[][] russianLowerCodes = {
            {0x002E, 0x002C, 0x002D, 0x003F, 0x0021, 0x0027, 0x0040, 0x005F, 0x003A, 0x003B, 0x002F, 0x0028, 0x0029, 0x0025, 0x0031},
            {0x0430, 0x0431, 0x0432, 0x0433, 0x0032},
            {0x0434, 0x0435, 0x0451, 0x0436, 0x0437, 0x0033},
            {0x0438, 0x0439, 0x043A, 0x043B, 0x0034},
            {0x043C, 0x043D, 0x043E, 0x043F, 0x0035},
            {0x0440, 0x0441, 0x0442, 0x0443, 0x0036},
            {0x0444, 0x0445, 0x0446, 0x0447, 0x0037},
            {0x0448, 0x0449, 0x044A, 0x044B, 0x0038},
            {0x044C, 0x044D, 0x044E, 0x044F, 0x0039},
    };
    /**
     * Filled once by the first constructor call from russianUpperCodes.
     */
    private static String[] russianUpperKeys = null;
    private static final int[][] russianUpperCodes = {
            {0x002E, 0x002C, 0x002D, 0x003F, 0x0021, 0x0027, 0x0040, 0x005F, 0x003A, 0x003B, 0x002F, 0x0028, 0x0029, 0x0025, 0x0031},
            {0x0410, 0x0411, 0x0412, 0x0413, 0x0032},
            {0x0414, 0x0415, 0x0401, 0x0416, 0x0417, 0x0033},
            {0x0418, 0x0419, 0x041A, 0x041B, 0x0034},
            {0x041C, 0x041D, 0x041E, 0x041F, 0x0035},
            {0x0420, 0x0421, 0x0422, 0x0423, 0x0036},
            {0x0424, 0x0425, 0x0426, 0x0427, 0x0037},
            {0x0428, 0x0429, 0x042A, 0x042B, 0x0038},
            {0x042C, 0x042D, 0x042E, 0x042F, 0x0039},
    };

    /**
     * Filled once by the first constructor call from hungarianLowerCodes.
     */
    private static String[] hungarianLowerKeys = null;
    /**
     * Converted into hungarianLowerKeys on first construction.
     */
    private static final int[][] hungarianLowerCodes = {
            {0x002E, 0x002C, 0x002D, 0x003F, 0x0021, 0x0027, 0x0040, 0x005F, 0x003A, 0x003B, 0x002F, 0x0028, 0x0029, 0x0025, 0x0031},
            {0x0061, 0x0062, 0x0063, 0x00E1, 0x0032},
            {0x0064, 0x0065, 0x0066, 0x00E9, 0x0033},
            {0x0067, 0x0068, 0x0069, 0x00ED, 0x0034},
            {0x006A, 0x006B, 0x006C, 0x0035},
            {0x006D, 0x006E, 0x006F, 0x00F3, 0x00F6, 0x0151, 0x0036},
            {0x0070, 0x0071, 0x0072, 0x0073, 0x0037},
            {0x0074, 0x0075, 0x0076, 0x00FA, 0x00FC, 0x0171, 0x0038},
            {0x0077, 0x0078, 0x0079, 0x007A, 0x0039},
    };
    /**
     * Filled once by the first constructor call from hungarianUpperCodes.
     */
    private static String[] hungarianUpperKeys = null;
    private static final int[][] hungarianUpperCodes = {
            {0x002E, 0x002C, 0x002D, 0x003F, 0x0021, 0x0027, 0x0040, 0x005F, 0x003A, 0x003B, 0x002F, 0x0028, 0x0029, 0x0025, 0x0031},
            {0x0041, 0x0042, 0x0043, 0x00C1, 0x0032},
            {0x0044, 0x0045, 0x0046, 0x00C9, 0x0033},
            {0x0047, 0x0048, 0x0049, 0x00CD, 0x0034},
            {0x004A, 0x004B, 0x004C, 0x0035},
            {0x004D, 0x004E, 0x004F, 0x00D3, 0x00D6, 0x0150, 0x0036},
            {0x0050, 0x0051, 0x0052, 0x0053, 0x0037},
            {0x0054, 0x0055, 0x0056, 0x00DA, 0x00DC, 0x0170, 0x0038},
            {0x0057, 0x0058, 0x0059, 0x005A, 0x0039},
    };
    /* -- Keypad variant detection -- */
    private static final int platformVariant = detectPlatformVariant();

    /* -- Text data -- */
    private StringBuffer text;

    /* -- Rendering state -- */
    private BitmapFont font;
    private BitmapFont font2;
    /**
     * Every measurement, wrap and draw goes through this font. setFont, its only writer, always
     * sets it to font, and it is also what getFont returns and what update hands to the indicator.
     */
    private BitmapFont fontPaintRef;
    /**
     * Pixel height of one row, read from the paint font; setSize divides by it, so setFont must
     * run before the first setSize, as the constructor does.
     */
    private int lineHeight;
    /**
     * '\0' shows the real text, and any other value masks every character with it, except the one
     * still being composed.
     */
    private char echoChar;

    /* -- Layout -- */
    private int width, height;
    /**
     * Either 0 or 1: setSize clamps height / lineHeight to at most 1. For example, height 30 with
     * lineHeight 12 gives 2, which is clamped to 1, while height 10 gives 0.
     */
    private int visibleRows = 0;

    /* -- Selection / caret state -- */
    private int maxCharCount = 0;
    /**
     * Selection anchor; selectionEnd is the caret. Both stay within 0..text.length() because
     * moveCaretTo clamps them, and equal values mean no selection.
     */
    private int selectionStart = 0;
    private int selectionEnd = 0;
    /**
     * Measured from the start of the visible row, not from the start of the text, so it changes
     * whenever ensureVisible slides the row.
     */
    private int caretX = 0; // caret x offset in pixels
    private int caretY = 0; // caret y offset in pixels
    /**
     * 2 by default and 4 after setWideCaret; paint centres the bar on caretX.
     */
    private int caretWidth = 2;
    /**
     * Flipped by update every 750 ms and forced on by startCaretBlink after each caret move.
     */
    private boolean caretBlinkOn;
    /**
     * Elapsed-time deadline for the next blink toggle in update.
     */
    private long caretTimer;
    /**
     * When false, handleKey ignores all input and paint draws no caret.
     */
    private boolean editable;

    /* -- Colors -- */
    private int selectForeColor = ~0 & 0xffffff;
    /**
     * Background behind selected characters. selectForeColor starts as 0xFFFFFF and
     * setSelectColors resets it to 0.
     */
    private int selectBackColor = 0;
    private int caretColor = 0;

    /* -- Input mode -- */
    private int inputMode; // 0=Abc, 1=abc, 2=ABC, 3=123
    /**
     * True while the last inserted character, at selectionEnd - 1, is still the pending multi-tap
     * character; another press of the same key replaces it instead of inserting.
     */
    private boolean composing;
    /**
     * Mask seen on the previous handleKey call, 0 when no key was down; a change means either a
     * new press or a release.
     */
    private int lastKeyCode;
    /**
     * Last non-zero mask. Pressing a different mask commits the pending character before the new
     * one is handled.
     */
    private int lastKey;
    /**
     * Deadline 1000 ms after the last tap, 0 when unset; reaching it commits the pending
     * character.
     */
    private long multiTapTimer;
    /**
     * Deadline 750 ms after a fresh press, 0 when unset; reaching it while the key is still held
     * jumps to the key's digit.
     */
    private long repeatTimer;

    /* -- Key layout tables -- */
    private String[] lowerKeyLayout;
    /**
     * Set together with lowerKeyLayout by setKeyLayoutByLocale and indexed by keyToIndex - 1.
     */
    private String[] upperKeyLayout;
    /**
     * Characters of the key last handled; update passes them to the indicator highlight.
     */
    private String currentKeyChars;
    /**
     * Index into currentKeyChars of the character now in the text, or -1 before any key has been
     * pressed.
     */
    private int currentKeyPos;

    /* -- Scrolling state -- */
    private int scrollState; // 0=idle, 1=wait-before, 2=scrolling, 3=wait-after
    /**
     * Start of the current wait in states 1 and 3, and the time of the last step in state 2.
     */
    private long scrollTimer;
    private int scrollOffset; // fixed-point, 8 fractional bits
    /**
     * Pause in milliseconds in state 1 before scrolling starts.
     */
    private int scrollWaitTime;
    /**
     * Pause in milliseconds in state 3 before returning to the top.
     */
    private int scrollEndWaitTime;
    /**
     * Scroll speed in pixels per second.
     */
    private int scrollSpeed;

    /* -- Indicator state -- */
    private boolean indicatorActive;
    /**
     * Text and background colors that update applies to the key highlight.
     */
    private int keyTextColor;
    private int keyBackColor;
    /**
     * Elapsed time of the last mode change. It stays 0 until the first change, and 0 keeps the
     * mode text hidden.
     */
    private long indicatorTime;
    /**
     * Lets update show the mode name; the shown code never sets it to false.
     */
    private boolean indicatorVisible;
    private int modeBackColor;
    private int modeTextColor;

    /* -- Line data structures -- */
    private Vector lineStarts;             // Integer per row
    /**
     * The five row vectors are parallel and are always changed together. setText and
     * updateRowLayout add a row only to an empty list, so they hold at most one row, row 0.
     */
    private Vector lineLengths;            // Integer per row
    /**
     * Pixel width of the row's displayed (masked) characters, measured by setLine.
     */
    private Vector lineWidths;             // Integer per row (pixel width)
    /**
     * Filled on demand by getCachedRowChars and nulled whenever the text, the echo state or the
     * layout changes.
     */
    private Vector lineCharsCache;         // char[] per row
    /**
     * Filled only for monospace fonts. It is nulled whenever the selection or the text changes,
     * because the selection colors are drawn into the image.
     */
    private Vector lineImageCache;         // Image per row or null

    /**
     * Copy of platformVariant. Variants 1 and 0 swap which of the masks 524288 and 1048576
     * switches mode and which one types symbols, and they change the strings for key 0 and the
     * symbol key.
     */
    private int layoutType;

    /**
     * Follows the field's position, width and font in update and shows the mode name and the key
     * being cycled.
     */
    private TextIndicator indicator;

    /* ==================== Constructor ==================== */

    public T9TextField(BaseScreen screen, BitmapFont font, int width) {
        // The superclass keeps the screen as owner, which this class uses throughout for timing
        // and redraw requests.
        super(screen);
        this.text = new StringBuffer();
        this.lineHeight = 0;
        this.width = 0;
        this.height = 0;
        this.caretBlinkOn = false;
        this.caretTimer = 0L;
        this.editable = false;
        // Starts in mode 1, the only mode that reads the lower-case table.
        this.inputMode = 1;
        this.composing = false;
        this.lastKeyCode = 0;
        this.lastKey = 0;
        this.currentKeyChars = null;
        this.currentKeyPos = -1;
        this.scrollState = 0;
        this.scrollTimer = 0L;
        this.scrollOffset = 0;
        // Both scroll pauses are 2500 ms and the speed is 15 pixels per second.
        this.scrollWaitTime = 2500;
        this.scrollEndWaitTime = 2500;
        this.scrollSpeed = 15;
        this.indicatorActive = true;
        this.keyTextColor = 0xFFFFFF;
        this.keyBackColor = 0xB0B0B0;
        this.indicatorTime = 0L;
        this.indicatorVisible = true;
        this.modeBackColor = 0xB0B0B0;
        this.modeTextColor = 0xFFFFFF;
        this.lineStarts = new Vector();
        this.lineLengths = new Vector();
        this.lineWidths = new Vector();
        this.lineCharsCache = new Vector();
        this.lineImageCache = new Vector();
        // Taken from the static detection, so every instance gets the same key assignment.
        this.layoutType = platformVariant;

        // Initialize keyboard tables once
        if (bulgarianLowerKeys == null) {
            bulgarianLowerKeys = buildLanguageTable(bulgarianLowerCodes);
        }
        if (bulgarianUpperKeys == null) {
            bulgarianUpperKeys = buildLanguageTable(bulgarianUpperCodes);
        }
        if (czechLowerKeys == null) {
            czechLowerKeys = buildLanguageTable(czechLowerCodes);
        }
        if (czechUpperKeys == null) {
            czechUpperKeys = buildLanguageTable(czechUpperCodes);
        }
        if (greekLowerKeys == null) {
            greekLowerKeys = buildLanguageTable(greekLowerCodes);
        }
        if (greekUpperKeys == null) {
            greekUpperKeys = buildLanguageTable(greekUpperCodes);
        }
        if (polishLowerKeys == null) {
            polishLowerKeys = buildLanguageTable(polishLowerCodes);
        }
        if (polishUpperKeys == null) {
            polishUpperKeys = buildLanguageTable(polishUpperCodes);
        }
        if (romanianLowerKeys == null) {
            romanianLowerKeys = buildLanguageTable(romanianLowerCodes);
        }
        if (romanianUpperKeys == null) {
            romanianUpperKeys = buildLanguageTable(romanianUpperCodes);
        }
        if (russianLowerKeys == null) {
            russianLowerKeys = buildLanguageTable(russianLowerCodes);
        }
        if (russianUpperKeys == null) {
            russianUpperKeys = buildLanguageTable(russianUpperCodes);
        }
        if (hungarianLowerKeys == null) {
            hungarianLowerKeys = buildLanguageTable(hungarianLowerCodes);
        }
        if (hungarianUpperKeys == null) {
            hungarianUpperKeys = buildLanguageTable(hungarianUpperCodes);
        }

        // Set initial locale-specific keyboard
        setKeyLayoutByLocale(System.getProperty("microedition.locale"));

        // Runs after the tables and the layout choice, and before setSize, which divides by
        // lineHeight. font is still null at the locale call just above, so that call skips its own
        // setFont.
        setFont(font, null);
        // The field is one font line tall, which gives visibleRows 1.
        setSize(width, this.fontPaintRef.getHeight());
        // Created last so that the first update already finds an indicator to position.
        this.indicator = new TextIndicator(owner);
    }

    /**
     * Returns to mode 1 without setting indicatorTime, so no mode name is shown for this change.
     */
    public final void setInputMode() {
        this.inputMode = 1;
    }

    /* ==================== Layout / Locale ==================== */

    public final void setKeyLayoutByLocale(String locale) {
        // A missing locale property becomes "", which matches none of the prefixes and gets the
        // default tables.
        if (locale == null) {
            locale = "";
        }

        // Only the leading letters are compared and the tests run in order, so "en-US" and "en"
        // both pick English, while any unlisted prefix gets the default tables.
        if (locale.startsWith("en")) {
            this.lowerKeyLayout = englishLowerKeys;
            this.upperKeyLayout = englishUpperKeys;
        } else if (locale.startsWith("bg")) {
            this.lowerKeyLayout = bulgarianLowerKeys;
            this.upperKeyLayout = bulgarianUpperKeys;
        } else if (locale.startsWith("cs")) {
            this.lowerKeyLayout = czechLowerKeys;
            this.upperKeyLayout = czechUpperKeys;
        } else if (locale.startsWith("da")) {
            this.lowerKeyLayout = danishLowerKeys;
            this.upperKeyLayout = danishUpperKeys;
        } else if (locale.startsWith("de")) {
            this.lowerKeyLayout = germanLowerKeys;
            this.upperKeyLayout = germanUpperKeys;
        } else if (locale.startsWith("el")) {
            this.lowerKeyLayout = greekLowerKeys;
            this.upperKeyLayout = greekUpperKeys;
        } else if (locale.startsWith("es")) {
            this.lowerKeyLayout = spanishLowerKeys;
            this.upperKeyLayout = spanishUpperKeys;
        } else if (locale.startsWith("fr")) {
            this.lowerKeyLayout = frenchLowerKeys;
            this.upperKeyLayout = frenchUpperKeys;
        } else if (locale.startsWith("nl")) {
            this.lowerKeyLayout = dutchLowerKeys;
            this.upperKeyLayout = dutchUpperKeys;
        } else if (locale.startsWith("no")) {
            this.lowerKeyLayout = norwegianLowerKeys;
            this.upperKeyLayout = norwegianUpperKeys;
        } else if (locale.startsWith("it")) {
            this.lowerKeyLayout = italianLowerKeys;
            this.upperKeyLayout = italianUpperKeys;
        } else if (locale.startsWith("pl")) {
            this.lowerKeyLayout = polishLowerKeys;
            this.upperKeyLayout = polishUpperKeys;
        } else if (locale.startsWith("pt")) {
            this.lowerKeyLayout = portugueseLowerKeys;
            this.upperKeyLayout = portugueseUpperKeys;
        } else if (locale.startsWith("ro")) {
            this.lowerKeyLayout = romanianLowerKeys;
            this.upperKeyLayout = romanianUpperKeys;
        } else if (locale.startsWith("sv")) {
            this.lowerKeyLayout = swedishLowerKeys;
            this.upperKeyLayout = swedishUpperKeys;
        } else if (locale.startsWith("ru")) {
            this.lowerKeyLayout = russianLowerKeys;
            this.upperKeyLayout = russianUpperKeys;
        } else if (locale.startsWith("hu")) {
            this.lowerKeyLayout = hungarianLowerKeys;
            this.upperKeyLayout = hungarianUpperKeys;
        } else {
            this.lowerKeyLayout = defaultLowerKeys;
            this.upperKeyLayout = defaultUpperKeys;
        }

        // Re-running setFont before the first font is set would fail, hence the null check. After
        // that it re-measures and replaces the caret with the current fonts.
        if (this.font != null) {
            this.setFont(this.font, this.font2);
        }

    }

    public final void setSelectColors(int backColor) {
        // Cached row images hold the old selection colors, so they are dropped before the next
        // redraw.
        this.selectBackColor = backColor;
        // The foreground is forced to 0, whatever it was before.
        this.selectForeColor = 0;
        this.clearAllImagesCaches();
        this.owner.requestRedraw();
    }

    public final void setCaretColor(int rgb) {
        // No cache clearing is needed because the caret is drawn over the row after the image, not
        // into it.
        this.caretColor = rgb;
        this.owner.requestRedraw();
    }

    public final void setWideCaret() {
        // Twice the default width, still centred on caretX by paint.
        this.caretWidth = 4;
        this.owner.requestRedraw();
    }

    public final void setEcho(char echoChar) {
        this.echoChar = echoChar;
        // The row's chars, image and width were measured with the old echo.
        this.updateRowLayout(this.selectionEnd);
        // Scrolling runs after the row is re-measured, because masked and real text can differ in
        // width.
        this.ensureVisible(this.selectionEnd);
        this.clearAllCharsCaches();
        this.clearAllImagesCaches();
        this.updateCaretPosition();
        this.owner.requestRedraw();
    }

    /* ==================== Layout setup ==================== */

    public final void setSize(int width, int height) {
        // Row count is recomputed only when the height changes; a width change is still applied by
        // moveCaretTo below.
        if (this.height != height) {
            int newRows;
            // Integer division truncates, so a field shorter than one line gets 0 rows and paint
            // draws nothing.
            if ((newRows = height / this.lineHeight) > 1) {
                newRows = 1;
            }

            this.visibleRows = newRows;
            this.owner.requestRedraw();
        }

        this.width = width;
        this.height = height;
        // Replays the current selection so that ensureVisible and the caret offset use the new
        // width.
        this.moveCaretTo(this.selectionStart, this.selectionEnd);
        this.resetScroll();
        this.owner.requestRedraw();
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    /**
     * Returns the paint font, which setFont always sets to the font it was given.
     */
    public final BitmapFont getFont() {
        return this.fontPaintRef;
    }

    /**
     * Stores the fonts, makes the first one the paint font, refreshes lineHeight and re-lays out
     * the caret.
     */
    private void setFont(BitmapFont font, BitmapFont font2) {
        this.font = font;
        this.font2 = font2;
        this.fontPaintRef = this.font;
        int length;
        if (this.font2 != null && this.fontPaintRef == this.font && (length = this.text.length()) > 0) {
            // copies the text into a buffer that is not used further
            char[] displayText = new char[length];
            this.text.getChars(0, length, displayText, 0);
        }

        // lineHeight must be current before moveCaretTo, which measures text, and before setSize,
        // which divides by it.
        this.lineHeight = this.fontPaintRef.getHeight();
        // moveCaretTo with the current selection makes ensureVisible and updateCaretPosition
        // re-measure with the new font.
        this.moveCaretTo(this.selectionStart, this.selectionEnd);
        this.resetScroll();
        this.owner.requestRedraw();
    }

    /**
     * newText must not be null, since its length is read. With a limit of 5, "abcdefg" is stored
     * as "abcde".
     */
    public final void setText(String newText) {
        if (this.maxCharCount > 0 && newText.length() > this.maxCharCount) {
            newText = newText.substring(0, this.maxCharCount);
        }

        this.text.setLength(0);
        this.text.append(newText);
        // A multi-tap char still pending belonged to the old text.
        this.composing = false;
        // setFont also runs moveCaretTo, which clamps the old selection to the new text length
        // before the rows are rebuilt.
        if (this.font != null) {
            this.setFont(this.font, this.font2);
        }

        this.clearAllRows();
        // Row 0 is built only once the field has a font and a size. Until then the rows stay empty
        // and ensureVisible treats the whole text as the row.
        if (this.lineHeight > 0 && this.width > 0 && this.height > 0 && this.text.length() > 0) {
            int lineLen = this.countFittingChars(0, this.width, false);
            this.lineStarts.addElement(new Integer(0));
            this.lineLengths.addElement(new Integer(lineLen));
            this.lineWidths.addElement(new Integer(this.measureTextWidth(0, lineLen)));
            this.lineCharsCache.addElement(null);
            this.lineImageCache.addElement(null);
        }

        // An editable field selects the whole new text (an end of -1 means the text end);
        // otherwise the caret goes to 0 with nothing selected.
        if (this.editable) {
            this.moveCaretTo(0, -1);
        } else {
            this.moveCaretTo(0, 0);
        }

        this.resetScroll();
        this.owner.requestRedraw();
    }

    /**
     * Turning editing on starts the blink and selects all the text. Turning it off commits the
     * pending character and puts a bare caret at 0.
     */
    public void setEditable(boolean editable) {
        if (editable != this.editable) {
            this.editable = editable;
            if (editable) {
                this.startCaretBlink();
                this.moveCaretTo(0, -1);
            } else {
                // Committing first applies the echo masking and the mode update to the pending
                // character before the selection moves.
                this.commitPendingChar();
                this.moveCaretTo(0, 0);
            }

            this.resetScroll();
            this.owner.requestRedraw();
        }
    }

    /**
     * Only asks for a redraw; the rows are not recomputed.
     */
    public final void requestLayout() {
        this.owner.requestRedraw();
    }

    /**
     * A value of 0 or less removes the limit. Existing text that is too long loses its tail; for
     * example, length 8 with limit 5 deletes positions 5..8.
     */
    public final void setMaxLength(int maxLength) {
        this.maxCharCount = maxLength;
        if (this.maxCharCount > 0 && this.text.length() > this.maxCharCount) {
            this.deleteRange(this.maxCharCount, this.text.length());
            // deleteRange already moves the caret to the cut point, so this only catches a
            // selection left beyond the limit.
            if (this.selectionStart > this.maxCharCount || this.selectionEnd > this.maxCharCount) {
                this.moveCaretTo(this.maxCharCount, this.maxCharCount);
            }

            this.resetScroll();
            this.owner.requestRedraw();
        }
    }

    /**
     * Sets the selection; a negative start keeps the caret, a negative end selects to the end of the text.
     */
    private void moveCaretTo(int start, int end) {
        // For text of length 4, (2, -1) selects 2..4, (-1, x) collapses both ends onto the current
        // caret, and (7, 9) clamps to 4..4.
        int length = this.text.length();
        int oldSpan = this.selectionEnd - this.selectionStart;
        int oldStart = this.selectionStart;
        if (start < 0) {
            start = this.selectionEnd;
            end = this.selectionEnd;
        } else if (end < 0) {
            end = length;
        }

        int newStart = Math.min(start, length);
        int newEnd = Math.min(end, length);
        // Both ends are scrolled into view with the end last, so the caret stays visible when the
        // selection is wider than the field.
        this.ensureVisible(newStart);
        this.ensureVisible(newEnd);
        this.selectionStart = newStart;
        this.selectionEnd = newEnd;
        // Row images contain the selection, so they are dropped when the selected length changes
        // or a non-empty selection moves; moving a bare caret keeps them.
        if (this.selectionEnd - this.selectionStart != oldSpan || oldSpan > 0 && this.selectionStart != oldStart) {
            this.clearAllImagesCaches();
        }

        this.updateCaretPosition();
        // Any caret move restarts the blink with the caret visible.
        if (this.editable) {
            this.startCaretBlink();
        }

        this.owner.requestRedraw();
    }

    /**
     * Shifts the visible line horizontally so that the given text position is shown.
     */
    private void ensureVisible(int pos) {
        // With no rows yet, the whole text counts as one row starting at 0.
        int lineStart;
        int lineLen;
        if (this.lineStarts.size() <= 0) {
            lineStart = 0;
            lineLen = this.text.length();
        } else {
            lineStart = this.getRowStart(0);
            lineLen = this.getLineLength(0);
        }

        int oldStart = lineStart;
        int oldLen = lineLen;
        // Moving left: the row first starts at pos, then steps back while the text from the row
        // start to pos stays narrower than width / 3. With width 90 and 6-pixel characters, 5
        // characters would reach 30, so the row starts 4 characters before pos.
        if (pos <= lineStart) {
            lineStart = pos;
            lineLen = this.countFittingChars(pos, this.width, false);
            while (lineStart > 0) {
                lineStart--;
                int fitting = this.countFittingChars(lineStart, this.width, false);
                if (this.measureTextWidth(lineStart, pos - lineStart) >= this.width / 3) {
                    lineStart++;
                    break;
                }
                lineLen = fitting;
            }
        } else if (pos > lineStart + lineLen) {
            // Moving right: the start advances one character at a time until the row reaches the
            // text end or the text before pos is narrower than 2 * width / 3. With width 90 and
            // 6-pixel characters that leaves at most 9 characters (54 pixels) before the caret. A
            // caret exactly at the row end does not scroll.
            while (lineStart < pos) {
                lineStart++;
                lineLen = this.countFittingChars(lineStart, this.width, false);
                int leftWidth = this.measureTextWidth(lineStart, pos - lineStart);
                if (lineStart + lineLen >= this.text.length() || leftWidth < 2 * this.width / 3) {
                    break;
                }
            }
        }

        // setLine also re-measures the width and drops that row's caches; it does nothing when row
        // 0 does not exist.
        if (lineStart != oldStart || lineLen != oldLen) {
            this.setLine(0, lineStart, lineLen);
        }
    }

    /**
     * Called once per frame with the current key state. The arrows and backspace act on a fresh
     * press, while other masks go through the multi-tap logic, which also watches the hold and
     * multi-tap timers while no new press arrives.
     */
    public final boolean handleKey(KeyStateTracker input) {
        boolean changed = false;
        // A non-editable field consumes nothing.
        if (!editable) return false;

        // -- LEFT arrow --
        if (input.wasPressed(1)) {
            commitPendingChar();
            // Steps left from the caret even when a selection exists, which collapses it; with
            // 0..5 selected the caret lands at 4.
            if (selectionEnd > 0 || selectionStart != selectionEnd) {
                int newPos = Math.max(0, selectionEnd - 1);
                moveCaretTo(newPos, newPos);
                changed = true;
            }
            // -- RIGHT arrow --
        } else if (input.wasPressed(2)) {
            commitPendingChar();
            // With 0..5 selected in a 5-character text, the selection collapses to a caret at 5.
            if (selectionEnd < text.length() || selectionStart != selectionEnd) {
                int newPos = Math.min(text.length(), selectionEnd + 1);
                moveCaretTo(newPos, newPos);
                changed = true;
            }
            // -- Keys 4 and 8 are left to the caller --
        } else if (input.wasPressed(4) || input.wasPressed(8)) {
            // Returns false without committing, so the caller handles these masks and a pending
            // character stays pending.
            return false;
        }
        // -- Backspace --
        else if (input.wasPressed(16777216)) {
            // The pending character is committed first, so backspace removes it like any other
            // character.
            commitPendingChar();
            if (selectionStart != selectionEnd) {
                deleteRange(selectionStart, selectionEnd);
                changed = true;
            } else if (selectionEnd > 0) {
                deleteRange(selectionEnd - 1, selectionEnd);
                changed = true;
            }
            if (changed) {
                // Deleting can land the caret after ". " or move it away from there, so the
                // automatic capitalization mode is re-evaluated.
                updateInputModeAfterMove();
            }
            return changed;
        }
        // -- Generic key input --
        else {
            // The combined mask of the keys now down, compared with lastKeyCode to tell a new
            // press from a hold or a release.
            int mask = input.getActiveMask();

            // Key state changed
            if (lastKeyCode != mask) {
                // A release stores 0 here, so the next press of the same key counts as a new press
                // and cycles to the next character.
                lastKeyCode = mask;

                if (mask != 0) {
                    // Commit when another key is pressed or in numeric mode
                    if (mask != lastKey || inputMode == 3) {
                        lastKey = mask;
                        commitPendingChar();
                    }
                    // A press of the same key while composing cycles the pending character instead
                    // of inserting a new one.
                    handleKeyPress(mask, false);
                }

            } else if (lastKeyCode != 0) {
                // Key held: check repeat and multi-tap timers
                if (repeatTimer > 0L) {
                    if (owner.getElapsedTime() >= repeatTimer) {
                        handleKeyPress(lastKeyCode, true);
                    }
                } else if (multiTapTimer > 0L && owner.getElapsedTime() >= multiTapTimer) {
                    // A hold past the multi-tap deadline, with no repeat pending, commits the
                    // character, so the next press of that key inserts anew.
                    commitPendingChar();
                }
            } else {
                // No key and no hold: check multi-tap timeout
                if (multiTapTimer > 0L && owner.getElapsedTime() >= multiTapTimer) {
                    // Covers the pause after a release: the 1000 ms window ends and the character
                    // is committed.
                    commitPendingChar();
                }
            }

            // Return true only if a number key (0-9, *, #) or mode-switch is currently held
            changed = mask != 0 && (mask == getModeSwitchKey() || keyToIndex(mask) >= 0);
        }

        return changed;
    }

    /**
     * A pending multi-tap character is already in the text, so it is included.
     */
    public final String getText() {
        return this.text.toString();
    }

    /**
     * Ends composing. With an echo character set, the last character switches from readable to
     * masked, so the row is re-measured, scrolled and uncached. Both timers are cleared even when
     * nothing was pending.
     */
    private void commitPendingChar() {
        if (this.composing) {
            this.composing = false;
            if (this.echoChar != '\0') {
                this.updateRowLayout(this.selectionEnd);
                this.ensureVisible(this.selectionEnd);
                this.clearAllCharsCaches();
                this.clearAllImagesCaches();
                this.updateCaretPosition();
            }

            // Committing a capital at a sentence start moves mode 0 on to mode 1.
            this.updateInputModeAfterMove();
        }

        this.multiTapTimer = 0L;
        this.repeatTimer = 0L;
        this.owner.requestRedraw();
    }

    /**
     * Variant 1 switches modes with 1048576 and variant 0 with 524288; keyToIndex treats the other
     * of the two as the symbol key.
     */
    private int getModeSwitchKey() {
        switch (this.layoutType) {
            case 1:
                return 1048576;
            default:
                return 524288;
        }
    }

    /**
     * Maps the masks 512 through 262144, each double the one before, to indices 0 to 9, and the
     * symbol key to 10; any other mask gives -1.
     */
    private int keyToIndex(int key) {
        switch (key) {
            case 512:
                return 0;
            case 1024:
                return 1;
            case 2048:
                return 2;
            case 4096:
                return 3;
            case 8192:
                return 4;
            case 16384:
                return 5;
            case 32768:
                return 6;
            case 65536:
                return 7;
            case 131072:
                return 8;
            case 262144:
                return 9;
            default: {
                // the symbol key that is not used for mode switching
                int symbolKey;
                switch (this.layoutType) {
                    case 1:
                        symbolKey = 524288;
                        break;
                    default:
                        symbolKey = 1048576;
                        break;
                }
                if (key == symbolKey) {
                    return 10;
                }
                return -1;
            }
        }
    }

    /**
     * Applies one press or hold. The mode key cycles the input mode; a mapped key deletes any
     * selection, then inserts a character or cycles the pending one, and arms the timers. Returns
     * true when the text gained a character or lost a selection.
     */
    private boolean handleKeyPress(int key, boolean repeat) {
        boolean changed = false;
        if (key == this.getModeSwitchKey()) {
            if (!repeat) {
                // The cycle depends on the text before the caret. At a sentence start the modes
                // run 0, 1, 2, 3, 0; elsewhere they run 1, 0, 2, 3, 1.
                boolean sentenceStart = this.atSentenceStart();
                switch (this.inputMode) {
                    case 0:
                        this.inputMode = sentenceStart ? 1 : 2;
                        break;
                    case 1:
                        this.inputMode = sentenceStart ? 2 : 0;
                        break;
                    case 2:
                        this.inputMode = 3;
                        break;
                    default:
                        this.inputMode = sentenceStart ? 0 : 1;
                        break;
                }

                // A non-zero indicatorTime makes update show the mode name for the next second.
                this.indicatorTime = this.owner.getElapsedTime();
            }
        } else {
            int keyIndex;
            if ((keyIndex = this.keyToIndex(key)) >= 0) {
                // Typing over a selection deletes it first and then inserts, which replaces the
                // selection.
                if (this.selectionStart != this.selectionEnd) {
                    this.deleteRange(this.selectionStart, this.selectionEnd);
                    changed = true;
                }

                // At the length limit only a pending character may still be cycled; a new
                // character is refused.
                if (this.maxCharCount > 0 && !this.composing && this.text.length() >= this.maxCharCount) {
                    return changed;
                }

                int editPos;
                // While composing, the character being edited sits just before the caret.
                if ((editPos = this.composing ? this.selectionEnd - 1 : this.selectionEnd) < 0) {
                    editPos = 0;
                }

                // Only mode 1 reads the lower-case table; modes 0, 2 and 3 take the upper one.
                boolean upperCase = this.inputMode != 1;
                String keyChars;
                switch (keyIndex) {
                    case 0:
                        switch (this.layoutType) {
                            case 1:
                                keyChars = "+0";
                                break;
                            default:
                                keyChars = " 0";
                                break;
                        }
                        break;
                    case 10:
                        switch (this.layoutType) {
                            case 1:
                                keyChars = " #*";
                                break;
                            default:
                                keyChars = "*+#";
                                break;
                        }
                        break;
                    default:
                        if (keyIndex >= 0 && keyIndex <= 9) {
                            // Index 1 reads table row 0, so table rows map to indices 1 to 9.
                            keyChars = upperCase ? this.upperKeyLayout[keyIndex - 1] : this.lowerKeyLayout[keyIndex - 1];
                            break;
                        }
                        keyChars = "";
                        break;
                }

                this.currentKeyChars = keyChars;
                if (repeat || this.inputMode == 3) {
                    // a held key or numeric mode jumps straight to the digit
                    int digitPos = -1;
                    // The first digit in the key string is chosen; for " 0" that is position 1.
                    for (int i = 0; i < this.currentKeyChars.length(); i++) {
                        char c = this.currentKeyChars.charAt(i);
                        if (c >= '0' && c <= '9') {
                            digitPos = i;
                            break;
                        }
                    }

                    // A key string with no digit ignores holds and numeric-mode presses.
                    if (digitPos < 0) {
                        return false;
                    }

                    this.currentKeyPos = digitPos;
                } else if (this.composing) {
                    // Taps wrap around: with "abc2", the fifth tap after the first returns to 'a'
                    // at position 0.
                    ++this.currentKeyPos;
                    if (this.currentKeyPos >= this.currentKeyChars.length()) {
                        this.currentKeyPos = 0;
                    }
                } else {
                    this.currentKeyPos = 0;
                }

                char ch = this.currentKeyChars.charAt(this.currentKeyPos);
                if (this.composing) {
                    // Replacing in place keeps the text length, so row starts need no shift, but
                    // the row width can change.
                    this.text.setCharAt(editPos, ch);
                    this.updateRowLayout(this.selectionEnd);
                    this.ensureVisible(this.selectionEnd);
                    this.clearAllCharsCaches();
                    this.clearAllImagesCaches();
                    this.updateCaretPosition();
                } else {
                    // A fresh character is inserted at the caret, rows after it shift by one, and
                    // the caret moves past it. composing is set only after moveCaretTo, so the
                    // next tap of the same key replaces this character.
                    this.text.insert(this.selectionEnd, ch);
                    this.shiftLineStartsAfterEdit(this.selectionEnd, 1);
                    this.updateRowLayout(this.selectionEnd);
                    this.clearAllCharsCaches();
                    this.clearAllImagesCaches();
                    int newPos = this.selectionEnd + 1;
                    this.moveCaretTo(newPos, newPos);
                    changed = true;
                    this.composing = true;
                    this.owner.requestRedraw();
                }

                long now = this.owner.getElapsedTime();
                // Each tap restarts the 1000 ms multi-tap window. A fresh press also arms the 750
                // ms hold timer, while a repeat disarms it, so a held key jumps to its digit only
                // once.
                this.multiTapTimer = now + 1000L;
                if (repeat) {
                    this.repeatTimer = 0L;
                } else {
                    this.repeatTimer = now + 750L;
                }
            } else {
                // Unmapped masks cancel both timers without committing.
                this.multiTapTimer = 0L;
                this.repeatTimer = 0L;
            }
        }

        if (changed) {
            this.owner.requestRedraw();
        }

        return changed;
    }

    /**
     * Keeps the automatic capitalization in step with the caret: mode 0 drops to 1 once the caret
     * leaves a sentence start, and modes 1 and 2 become 0 when it reaches one. Each change sets
     * indicatorTime so the new mode name is shown; mode 3 is never changed here.
     */
    private void updateInputModeAfterMove() {
        switch (this.inputMode) {
            case 0:
                if (!this.atSentenceStart()) {
                    this.inputMode = 1;
                    this.indicatorTime = this.owner.getElapsedTime();
                }
                break;
            case 1:
            case 2:
                if (this.atSentenceStart()) {
                    this.inputMode = 0;
                    this.indicatorTime = this.owner.getElapsedTime();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Scans backwards from the caret over spaces and line breaks. "Hi. " with the caret at 4 gives
     * true, "Hi." with the caret at 3 gives false (no space after the mark), and an empty text or
     * text of only spaces gives false.
     */
    private boolean atSentenceStart() {
        boolean sawSpace = false;

        for (int i = this.selectionEnd - 1; i >= 0; --i) {
            switch (this.text.charAt(i)) {
                case '\n':
                case '\r':
                case ' ':
                    sawSpace = true;
                    break;
                case '!':
                case '.':
                case '?':
                    return sawSpace;
                default:
                    return false;
            }
        }

        return false;
    }

    /**
     * The bounds may come in either order; (5, 2) deletes 2..5 and leaves the caret at 2. Equal
     * bounds do nothing.
     */
    private void deleteRange(int fieldBegin, int fieldEnd) {
        int visualStart = Math.min(fieldBegin, fieldEnd);
        int visualEnd = Math.max(fieldBegin, fieldEnd);
        if (visualEnd > visualStart) {
            this.text.delete(visualStart, visualEnd);
            // Row starts are shifted before row 0 is re-measured, so updateRowLayout works from a
            // start that is valid in the shorter text.
            this.shiftLineStartsAfterEdit(visualStart, -(visualEnd - visualStart));
            this.updateRowLayout(visualStart);
            this.clearAllCharsCaches();
            this.clearAllImagesCaches();
            this.moveCaretTo(visualStart, visualStart);
        }
    }

    /**
     * Moves stored row bounds to follow an edit of delta characters at fromIndex. Index values
     * past the stored rows read as start 0 and length 0, and setLine ignores them, so only stored
     * rows change.
     */
    private void shiftLineStartsAfterEdit(int fromIndex, int delta) {
        if (delta != 0) {
            for (int rowIdx = 0; rowIdx < this.text.length(); ++rowIdx) {
                int oldRowStart = this.getRowStart(rowIdx);
                int oldRowLen = this.getLineLength(rowIdx);
                int rowStart = oldRowStart;
                int rowLen = oldRowLen;
                if (delta > 0) {
                    // Insertion of 1 at 7: a row starting at 9 moves to 10, while a row 5..15
                    // containing the insert point grows to length 11.
                    if (rowStart > fromIndex) {
                        rowStart += delta;
                    } else if (rowStart + rowLen >= fromIndex) {
                        rowLen += delta;
                    }
                } else if (rowStart > fromIndex) {
                    // Deletion: for a row starting inside the removed span, the surviving tail
                    // moves to fromIndex. Deleting 4 from 8 turns a row at 10 of length 4 into a
                    // row at 8 of length 2, and a row wholly inside the span gets length -1.
                    if (rowStart - fromIndex < -delta) {
                        if (fromIndex - delta >= rowStart + rowLen) {
                            rowLen = -1;
                        } else {
                            rowLen -= fromIndex - delta - rowStart;
                        }

                        rowStart = fromIndex;
                    } else {
                        rowStart += delta;
                    }
                } else if (fromIndex < rowStart + rowLen) {
                    // A row spanning fromIndex is cut at fromIndex when the deletion passes its
                    // end, or otherwise shrinks by the deleted count; deleting 8..12 from a row at
                    // 5 of length 10 leaves length 6.
                    if (fromIndex - delta >= rowStart + rowLen) {
                        rowLen = fromIndex - rowStart;
                    } else {
                        rowLen += delta;
                    }
                }

                if (rowStart != oldRowStart || rowLen != oldRowLen) {
                    this.setLine(rowIdx, rowStart, rowLen);
                }
            }
        }
    }

    /**
     * Rebuilds row 0 after an edit: an empty text clears the rows, a missing row is created at 0,
     * and an existing row keeps its start and gets a freshly measured length.
     */
    private void updateRowLayout(int insertStart) {
        int textLength = this.text.length();
        if (textLength == 0) {
            this.clearAllRows();
            return;
        }

        boolean noRows = this.lineStarts.size() == 0;
        int rowStart = noRows ? 0 : this.getRowStart(0);
        // A deletion can leave the stored start past the new end; clamping gives an empty fit
        // instead of reading beyond the text.
        if (rowStart > textLength) {
            rowStart = textLength;
        }

        // The row takes as many characters from its start as fit the field width.
        int lineLen = this.countFittingChars(rowStart, this.width, false);
        if (noRows) {
            this.lineStarts.addElement(new Integer(rowStart));
            this.lineLengths.addElement(new Integer(lineLen));
            this.lineWidths.addElement(new Integer(this.measureTextWidth(rowStart, lineLen)));
            this.lineCharsCache.addElement(null);
            this.lineImageCache.addElement(null);
            return;
        }

        this.setLine(0, rowStart, lineLen);
    }

    /**
     * The caret is shown at once, and the first blink toggle in update comes 750 ms later. Every
     * caret move therefore restarts the blink with the caret visible.
     */
    private void startCaretBlink() {
        this.caretBlinkOn = true;
        this.caretTimer = this.owner.getElapsedTime() + 750L;
        this.owner.requestRedraw();
    }

    /**
     * caretX is the pixel width of the displayed text from row 0's start to the caret. It is 0
     * when the caret is at or before that start or no row exists. With the row at 3, the caret at
     * 7 and 6-pixel characters, caretX is 24.
     */
    private void updateCaretPosition() {
        int caretLeft = 0;
        if (0 < this.lineStarts.size()) {
            int lineStart = this.getRowStart(0);
            this.getLineLength(0);
            if (this.selectionEnd > lineStart) {
                caretLeft = this.measureTextWidth(lineStart, this.selectionEnd - lineStart);
            }
        }

        if (0 < this.lineStarts.size()) {
            if (0 < this.lineStarts.size()) {
                ((Integer) this.lineWidths.elementAt(0)).intValue();
            }
        }

        // Offsets are relative to the field's top-left, which paint adds.
        this.caretX = caretLeft;
        // the caret is always on the first row
        this.caretY = 0 - 0 * this.lineHeight;
    }

    /**
     * Measures the displayed text, so with an echo character set the width is that of the echo
     * characters. A length of 0 or less gives 0, as does the -1 length that
     * shiftLineStartsAfterEdit can produce.
     */
    private int measureTextWidth(int lineStart, int lineLen) {
        int lineWidth = 0;
        if (lineLen > 0) {
            char[] charArray = this.getCharsAtPos(lineStart, lineLen);
            lineWidth = this.fontPaintRef.arrayWidth(charArray, 0, lineLen);
        }

        return lineWidth;
    }

    /**
     * Returns a new array of length characters, or null for a length of 0 or less. With text
     * "abc", echo '*' and a pending 'c' before the caret at 3, the result is "**c".
     */
    private char[] getCharsAtPos(int start, int length) {
        if (length <= 0) {
            return null;
        } else {
            char[] result = new char[length];
            if (this.echoChar == '\0') {
                this.text.getChars(start, start + length, result, 0);
            } else {
                for (int i = 0; i < length; ++i) {
                    result[i] = this.echoChar;
                }

                // the character being composed stays readable
                if (this.composing && this.selectionEnd > start && this.selectionEnd <= start + length) {
                    result[this.selectionEnd - 1 - start] = this.text.charAt(this.selectionEnd - 1);
                }
            }

            return result;
        }
    }

    /**
     * Asks the font's wrapCharsWidth how many of the displayed characters from startPosition fit
     * in maxLineWidth. It returns 0 at or past the text end or for a width of 0 or less, which is
     * what layout gets before setSize gives the field a width.
     */
    private int countFittingChars(int startPosition, int maxLineWidth, boolean wordWrap) {
        int remainingLength = this.text.length() - startPosition;
        int count = 0;
        if (remainingLength > 0 && maxLineWidth > 0) {
            char[] lineChars = this.getCharsAtPos(startPosition, remainingLength);
            count = this.fontPaintRef.wrapCharsWidth(maxLineWidth, lineChars, 0, remainingLength);
        }

        return count;
    }

    /**
     * Empties all five row vectors together, keeping them parallel.
     */
    private void clearAllRows() {
        this.lineStarts.removeAllElements();
        this.lineLengths.removeAllElements();
        this.lineWidths.removeAllElements();
        this.lineCharsCache.removeAllElements();
        this.lineImageCache.removeAllElements();
    }

    /**
     * Replaces a row's start, length and measured width and drops its caches. An index outside the
     * stored rows is ignored, although the width is still measured first.
     */
    private void setLine(int lineIndex, int rowStart, int rowLen) {
        int rowWidth = this.measureTextWidth(rowStart, rowLen);
        if (lineIndex >= 0 && lineIndex < this.lineStarts.size()) {
            this.lineStarts.setElementAt(new Integer(rowStart), lineIndex);
            this.lineLengths.setElementAt(new Integer(rowLen), lineIndex);
            this.lineWidths.setElementAt(new Integer(rowWidth), lineIndex);
            this.lineCharsCache.setElementAt(null, lineIndex);
            this.lineImageCache.setElementAt(null, lineIndex);
        }
    }

    /**
     * Out-of-range rows read as 0, which callers rely on when no row exists yet.
     */
    private int getRowStart(int row) {
        return row >= 0 && row < this.lineStarts.size() ? ((Integer) this.lineStarts.elementAt(row)).intValue() : 0;
    }

    /**
     * Out-of-range rows read as length 0, matching getRowStart.
     */
    private int getLineLength(int rowIndex) {
        return rowIndex >= 0 && rowIndex < this.lineStarts.size() ? ((Integer) this.lineLengths.elementAt(rowIndex)).intValue() : 0;
    }

    /**
     * Needed whenever the text or the echo state changes, because the cached arrays hold the
     * displayed characters.
     */
    private void clearAllCharsCaches() {
        for (int i = 0; i < this.lineCharsCache.size(); ++i) {
            this.lineCharsCache.setElementAt(null, i);
        }

    }

    /**
     * Needed whenever the selection or its colors change, because those are drawn into the images.
     */
    private void clearAllImagesCaches() {
        for (int i = 0; i < this.lineImageCache.size(); ++i) {
            this.lineImageCache.setElementAt(null, i);
        }

    }

    /**
     * Returns null for an empty row or an out-of-range index. Only non-null results are cached, so
     * an empty row is rebuilt on every call.
     */
    private char[] getCachedRowChars(int row) {
        if (row >= 0 && row < this.lineStarts.size()) {
            char[] chars = (char[]) this.lineCharsCache.elementAt(row);
            if (chars == null) {
                int rowLen = this.getLineLength(row);
                if (rowLen > 0) {
                    chars = this.getCharsAtPos(this.getRowStart(row), rowLen);
                    if (chars != null) {
                        this.lineCharsCache.setElementAt(chars, row);
                    }
                }
            }

            return chars;
        } else {
            return null;
        }
    }

    /**
     * Advances the scroll machine, draws each visible row clipped to the field, from its cached
     * image when one exists or can be built and directly otherwise, then draws the caret. Nothing
     * is drawn while the actor is not visible in its tree.
     */
    public void paint(Graphics graphics) {
        if (!this.isVisibleInTree()) {
            return;
        }

        // States: 1 waits scrollWaitTime, 2 advances the offset, 3 waits scrollEndWaitTime and
        // then jumps back to 0 offset and state 1. Only a state other than 0 runs this machine.
        if (this.scrollState != 0) {
            long now = this.owner.getElapsedTime();
            switch (this.scrollState) {
                case 1:
                    if (now - this.scrollTimer >= this.scrollWaitTime) {
                        this.scrollState = 2;
                        this.scrollTimer = now;
                    }
                    break;
                case 2: {
                    long elapsedTime = now - this.scrollTimer;
                    this.scrollTimer = now;
                    // The offset is in 1/256 pixels. A 100 ms step at 15 pixels per second adds
                    // (100 * 15 << 8) / 1000 = 384, which is 1.5 pixels.
                    this.scrollOffset += (int) ((elapsedTime * this.scrollSpeed << 8) / 1000L);
                    // With one stored row and visibleRows 1 the maximum is 0, so state 2 ends at
                    // once in state 3.
                    int maxOffset = (this.lineStarts.size() - this.visibleRows) * this.lineHeight << 8;
                    if (this.scrollOffset >= maxOffset) {
                        this.scrollOffset = maxOffset;
                        this.scrollState = 3;
                    }
                    break;
                }
                // Returning to state 1 also resets the offset, so scrolling starts over from the
                // top.
                case 3:
                    if (now - this.scrollTimer >= this.scrollEndWaitTime) {
                        this.scrollState = 1;
                        this.scrollOffset = 0;
                        this.scrollTimer = now;
                    }
                    break;
                default:
                    break;
            }
        }

        int rowCount = this.visibleRows;
        int pixelOffset = 0;
        int topRow = 0;
        if (this.scrollState != 0) {
            // One extra row is drawn while scrolling, for the partly visible row at the bottom.
            ++rowCount;
            // Unary minus applies before the shift. An offset of 14 pixels (3584) gives -14; with
            // lineHeight 12, topRow is 1 and pixelOffset is -2, so row 1 is drawn 2 pixels above
            // the top.
            int scrollPixels = -this.scrollOffset >> 8;
            topRow = -scrollPixels / this.lineHeight;
            pixelOffset = scrollPixels + topRow * this.lineHeight;
        }

        int left = super.x2;
        int top = super.y2;
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        // The caller's clip is saved first and restored before the caret is drawn.
        graphics.clipRect(left, top, this.width, this.height);
        int lineCount = this.lineStarts.size();

        for (int i = 0; i < rowCount; ++i) {
            int row = topRow + i;
            if (row < lineCount) {
                int rowStart = this.getRowStart(row);
                char[] lineChars = this.getCachedRowChars(row);
                // Empty rows draw nothing, not even a selection mark.
                if (lineChars != null && lineChars.length > 0) {
                    Image cachedLine = null;
                    if (row >= 0 && row < this.lineStarts.size()) {
                        cachedLine = (Image) this.lineImageCache.elementAt(row);
                        // Images are built only for monospace fonts; any other font always takes
                        // the direct drawing path below.
                        if (cachedLine == null && this.fontPaintRef != null && this.fontPaintRef.isMonospace()) {
                            int imageRowStart = this.getRowStart(row);
                            char[] imageChars = this.getCachedRowChars(row);
                            if (imageChars != null && imageChars.length > 0) {
                                // render the line into an ARGB buffer and cache it as an image
                                int selMin = Math.min(this.selectionStart, this.selectionEnd);
                                int selMax = Math.max(this.selectionStart, this.selectionEnd);
                                int selX = 0;
                                int selEndX = 0;
                                int length = imageChars.length;
                                int imageHeight = this.fontPaintRef.getHeight();
                                int imageWidth = this.fontPaintRef.arrayWidth(imageChars, 0, length);
                                // When the selection runs past this row's end, one space width is
                                // added so the highlight also covers the spot after the last
                                // character.
                                if (selMax > imageRowStart + length) {
                                    imageWidth += this.fontPaintRef.charWidth(' ');
                                }

                                int[] rgb = new int[imageWidth * imageHeight];
                                // from..to is the selected part clipped to this row. For a row at
                                // 10 holding "hello" and a selection of 12..20, from is 12 and to
                                // is 15; selX is the width of "he", and selEndX is the width of
                                // "hello" plus a space.
                                int from = Math.max(imageRowStart, selMin);
                                int to = Math.min(imageRowStart + length, selMax);
                                if (to > from || length == 0 && selMin <= imageRowStart && selMax > imageRowStart) {
                                    if (from > imageRowStart) {
                                        selX = this.fontPaintRef.arrayWidth(imageChars, 0, from - imageRowStart);
                                    }
                                    selEndX = this.fontPaintRef.arrayWidth(imageChars, 0, to - imageRowStart);
                                    if (selMax > imageRowStart + length) {
                                        selEndX += this.fontPaintRef.charWidth(' ');
                                    }
                                    // Selected characters get opaque selectForeColor over opaque
                                    // selectBackColor. Pixels left at 0 stay fully transparent in
                                    // the image, so the field's background shows through.
                                    PixelBuffer.fillRect(this.selectBackColor | 0xff000000, rgb, imageWidth, imageHeight, selX, 0, selEndX - selX, this.lineHeight);
                                    this.fontPaintRef.layoutChars(imageChars, from - imageRowStart, to - from, this.selectForeColor | 0xff000000, rgb, imageWidth, imageHeight, selX, 0);
                                }

                                // Unselected characters are drawn in opaque black. A row with no
                                // selected part is drawn in one call; otherwise the parts before
                                // from and after to are drawn separately, with the tail starting
                                // at selEndX.
                                if (length > 0 && (from > imageRowStart || to < imageRowStart + length)) {
                                    if (from >= to) {
                                        this.fontPaintRef.layoutChars(imageChars, 0, length, 0xff000000, rgb, imageWidth, imageHeight, 0, 0);
                                    } else {
                                        if (from > imageRowStart) {
                                            this.fontPaintRef.layoutChars(imageChars, 0, from - imageRowStart, 0xff000000, rgb, imageWidth, imageHeight, 0, 0);
                                        }
                                        if (to < imageRowStart + length) {
                                            this.fontPaintRef.layoutChars(imageChars, to - imageRowStart, imageRowStart + length - to, 0xff000000, rgb, imageWidth, imageHeight, selEndX, 0);
                                        }
                                    }
                                }

                                // Stored only when creation returned an image; otherwise this
                                // frame uses the direct path below.
                                if ((cachedLine = Image.createRGBImage(rgb, imageWidth, imageHeight, true)) != null) {
                                    this.lineImageCache.setElementAt(cachedLine, row);
                                }
                            }
                        }
                    }

                    // pixelOffset is 0 unless scrolling, when it shifts the rows up by the
                    // fraction of a line already scrolled.
                    int lineRenderY = top + pixelOffset + i * this.lineHeight;
                    // The fallback path draws the same layout straight to the Graphics.
                    if (cachedLine == null) {
                        int selX = 0;
                        int selEndX = 0;
                        int length = lineChars.length;
                        if (length > 0) {
                            int selMin = Math.min(this.selectionStart, this.selectionEnd);
                            int selMax = Math.max(this.selectionStart, this.selectionEnd);
                            int from = Math.max(rowStart, selMin);
                            int to = Math.min(rowStart + length, selMax);
                            if (to > from || length == 0 && selMin <= rowStart && selMax > rowStart) {
                                if (from > rowStart) {
                                    selX = this.fontPaintRef.arrayWidth(lineChars, 0, from - rowStart);
                                }
                                selEndX = this.fontPaintRef.arrayWidth(lineChars, 0, to - rowStart);
                                if (selMax > rowStart + length) {
                                    selEndX += this.fontPaintRef.charWidth(' ');
                                }
                                // Same geometry as the image path: the highlight is filled first,
                                // then the selected characters are drawn over it.
                                graphics.setColor(this.selectBackColor);
                                graphics.fillRect(left + selX, lineRenderY, selEndX - selX, this.lineHeight);
                                graphics.setColor(this.selectForeColor);
                                this.fontPaintRef.drawChars(graphics, lineChars, from - rowStart, to - from, left + selX, lineRenderY, Graphics.TOP | Graphics.LEFT);
                            }

                            if (length > 0 && (from > rowStart || to < rowStart + length)) {
                                // Unselected text is black, matching the image path.
                                graphics.setColor(0);
                                if (from >= to) {
                                    this.fontPaintRef.drawChars(graphics, lineChars, 0, length, left, lineRenderY, Graphics.TOP | Graphics.LEFT);
                                } else {
                                    if (from > rowStart) {
                                        this.fontPaintRef.drawChars(graphics, lineChars, 0, from - rowStart, left, lineRenderY, Graphics.TOP | Graphics.LEFT);
                                    }
                                    if (to < rowStart + length) {
                                        this.fontPaintRef.drawChars(graphics, lineChars, to - rowStart, rowStart + length - to, left + selEndX, lineRenderY, Graphics.TOP | Graphics.LEFT);
                                    }
                                }
                            }
                        }
                    } else {
                        // The cached image already holds the selection and the text, so one draw
                        // suffices.
                        graphics.drawImage(cachedLine, left, lineRenderY, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        }

        // With the clip restored first, the caret, centred on caretX, can reach slightly outside
        // the field.
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        if (this.editable && this.caretBlinkOn) {
            graphics.setColor(this.caretColor);
            // A 2-pixel caret at caretX 24 covers pixels 23 and 24; a 4-pixel caret covers 22 to
            // 25.
            graphics.fillRect(left + this.caretX - (this.caretWidth + 1) / 2, top + this.caretY, this.caretWidth, this.lineHeight);
        }
    }

    /**
     * Converts an array of Unicode code points to a UTF-8 encoded String.
     * Code points &lt;128 use 1 byte; higher use 2 bytes.
     */
    private String codePointsToString(int[] codePoints) {
        // The first pass sizes the byte array and the second fills it. Only code points below
        // 0x800 fit the two-byte form, and every value in the tables is below 0x0500.
        int byteCount = 0;
        for (int i = 0; i < codePoints.length; i++) {
            if (codePoints[i] >= 128) {
                byteCount += 2;
            } else {
                byteCount += 1;
            }
        }

        byte[] utf8 = new byte[byteCount];
        int index = 0;
        for (int i = 0; i < codePoints.length; i++) {
            int cp = codePoints[i];
            if (cp >= 128) {
                // The top five bits go into the lead byte and the low six into the continuation
                // byte; 0x0123 becomes 0xC4 0xA3.
                utf8[index++] = (byte) (0xC0 | ((cp & 0x07C0) >> 6));
                utf8[index++] = (byte) (0x80 | (cp & 0x3F));
            } else {
                utf8[index++] = (byte) cp;
            }
        }

        // On a decoding failure the error is logged and a single space is returned, so the key
        // still has one character.
        try {
            return new String(utf8, "UTF-8");
        } catch (Exception e) {
            Logger.logError(this, "UTF8IntArrayToString - Failed to convert to UTF-8: - " + e.getClass() + " " + e.getMessage());
        }
        return " ";
    }

    /**
     * Builds a key layout with one string per row of code points.
     */
    private String[] buildLanguageTable(int[][] codes) {
        // One string per inner array, in order, so the result keeps the same row indices as its
        // code table.
        String[] table = new String[codes.length];
        for (int i = 0; i < codes.length; i++) {
            table[i] = codePointsToString(codes[i]);
        }

        return table;
    }

    /**
     * State 0 stops the scroll machine in paint and drops the extra row. scrollOffset is left as
     * it is, but paint ignores it while the state is 0.
     */
    private void resetScroll() {
        this.scrollState = 0;
        this.owner.requestRedraw();
    }

    /**
     * Runs each frame: toggles the caret blink, then syncs the indicator's position, width, font,
     * mode text and key highlight with this field.
     */
    public final void update() {
        super.update();
        long now = this.owner.getElapsedTime();
        // The caret toggles every 750 ms even when the field is not editable; only editable fields
        // request the redraw, and paint hides the caret when not editable.
        if (now >= this.caretTimer) {
            this.caretBlinkOn = !this.caretBlinkOn;
            this.caretTimer = now + 750L;
            if (this.editable) {
                this.owner.requestRedraw();
            }
        }

        if (this.indicator != null) {
            int left = super.x2;
            int top = super.y2;
            TextIndicator view = this.indicator;
            view.visible = true;
            // One-time setup of the indicator on its first update.
            if (!view.initialized) {
                view.show();
                view.setMaxWidth(100000);
                view.setMaxHeight(100000);
            }

            // Only differences are written, so a field that is not changing requests no redraw
            // from here.
            if (view.anchorX != left || view.anchorY != top || view.anchorWidth != this.width) {
                view.anchorX = left;
                view.anchorY = top;
                view.anchorWidth = this.width;
                view.owner.requestRedraw();
            }

            if (view.font != this.fontPaintRef) {
                view.font = this.fontPaintRef;
                view.owner.requestRedraw();
            }

            // The mode name stays up for one second after a mode change; a change at 5000 shows it
            // until 5999.
            if (this.indicatorVisible && this.indicatorTime > 0L && now - this.indicatorTime < 1000L) {
                String modeText;
                switch (this.inputMode) {
                    case 0:
                        modeText = "Aa";
                        break;
                    case 1:
                        modeText = "a";
                        break;
                    case 2:
                        modeText = "A";
                        break;
                    default:
                        modeText = "123";
                        break;
                }

                view.setText(modeText);
                // Colors are reapplied only when one differs, avoiding a redraw request every
                // frame.
                if (view.textColor != this.modeTextColor || view.textBorderColor != 0 || view.textBackColor != this.modeBackColor) {
                    view.textColor = this.modeTextColor;
                    view.textBorderColor = 0;
                    view.textBackColor = this.modeBackColor;
                    view.owner.requestRedraw();
                }
            } else {
                view.setText(null);
            }

            // While a character is pending, outside numeric mode, the indicator highlights
            // currentKeyPos within the key's characters. Returning here skips the highlight reset
            // below.
            if (this.composing && this.indicatorActive && this.inputMode != 3) {
                view.setHighlight(this.currentKeyChars, this.currentKeyPos);
                if (view.highlightTextColor != this.keyTextColor || view.highlightTextBorderColor != 0
                        || view.highlightBackColor != this.keyBackColor || view.highlightBorderColor != 0) {
                    view.highlightTextColor = this.keyTextColor;
                    view.highlightTextBorderColor = 0;
                    view.highlightBackColor = this.keyBackColor;
                    view.highlightBorderColor = 0;
                    view.owner.requestRedraw();
                }
                return;
            }

            // No pending character, or numeric mode, clears the highlight.
            view.setHighlight(null, 0);
        }

    }

    /**
     * Variant 0 needs a three-part LocaleInfo.platformVersion of 8.5 or later. {8, 5, 0} and {9,
     * 0, 1} give 0, while {8, 4, 9} or a two-part version gives 1.
     */
    private static int detectPlatformVariant() {
        int[] version = LocaleInfo.platformVersion;
        if (version.length == 3 && (version[0] > 8 || version[0] == 8 && version[1] >= 5)) {
            return 0;
        }
        return 1;
    }
}
