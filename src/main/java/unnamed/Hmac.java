/*
 * Computes H((K ^ opad) || H((K ^ ipad) || text)), with one MessageDigest used for both passes.
 * blockSize, macLength and algorithm are plain fields with no defaults, so they must be set before
 * hmac is called.
 */
package unnamed;

import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * HMAC (RFC 2104) over the digest named by algorithm.
 */
final class Hmac {
    int blockSize;
    int macLength;
    String algorithm;

    final byte[] hmac(byte[] key, byte[] text) throws NoSuchAlgorithmException, DigestException {
        MessageDigest md = MessageDigest.getInstance(algorithm);
        // The key buffer is zero-padded; taking the larger size lets a hashed key of macLength
        // bytes fit.
        byte[] k = new byte[Math.max(blockSize, macLength)];
        // Keys longer than one block are replaced by their digest.
        if (key.length > blockSize) {
            md.update(key, 0, key.length);
            md.digest(k, 0, macLength);
        } else {
            System.arraycopy(key, 0, k, 0, key.length);
        }
        byte[] pad = new byte[blockSize];
        byte[] mac = new byte[macLength];
        for (int i = 0; i < blockSize; i++) pad[i] = (byte) (k[i] ^ 0x36);
        md.update(pad, 0, blockSize);
        md.update(text, 0, text.length);
        // digest resets the MessageDigest, so the outer pass starts from a fresh state.
        md.digest(mac, 0, macLength);
        for (int i = 0; i < blockSize; i++) pad[i] = (byte) (k[i] ^ 0x5c);
        md.update(pad, 0, blockSize);
        md.update(mac, 0, macLength);
        md.digest(mac, 0, macLength);
        return mac;
    }
}
