/*
 * Encodes a slice of bytes as Base64 text, turning each group of three bytes into four characters.
 */
package unnamed;

/**
 * Base64 encoding (RFC 2045 alphabet, '=' padding).
 */
final class ByteCodec {
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    static String encode(byte[] data, int off, int len) {
        // The capacity is the exact output length: len 4 gives (4 + 2) / 3 * 4 = 8.
        StringBuffer out = new StringBuffer((len + 2) / 3 * 4);
        for (int i = off; i < off + len; i += 3) {
            int n = (data[i] & 255) << 16;
            // Example: one byte 0x4D left gives n = 0x4D0000, indices 19 and 16, so "TQ" followed
            // by "==".
            int left = off + len - i;
            if (left > 1) n |= (data[i + 1] & 255) << 8;
            if (left > 2) n |= data[i + 2] & 255;
            out.append(ALPHABET.charAt(n >> 18 & 63)).append(ALPHABET.charAt(n >> 12 & 63));
            out.append(left > 1 ? ALPHABET.charAt(n >> 6 & 63) : '=').append(left > 2 ? ALPHABET.charAt(n & 63) : '=');
        }
        return out.toString();
    }
}
