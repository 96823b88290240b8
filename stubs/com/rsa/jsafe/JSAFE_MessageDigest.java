/* Stand-in for RSA's Crypto-J toolkit (no registry serves it). */
package com.rsa.jsafe;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** A message digest: "SHA1", "MD5" or "SHA256". */
public class JSAFE_MessageDigest {
    private final MessageDigest digest;

    private JSAFE_MessageDigest(MessageDigest digest) {
        this.digest = digest;
    }

    public static JSAFE_MessageDigest getInstance(String algorithm, String device) throws JSAFE_UnimplementedException {
        try {
            return new JSAFE_MessageDigest(MessageDigest.getInstance(javaName(algorithm)));
        } catch (NoSuchAlgorithmException e) {
            throw new JSAFE_UnimplementedException("Digest not supported: " + algorithm);
        }
    }

    /** The JCA name of a digest: SHA1 is SHA-1, SHA256 is SHA-256. */
    static String javaName(String algorithm) {
        return algorithm.startsWith("SHA") && !algorithm.startsWith("SHA-") ? "SHA-" + algorithm.substring(3)
                : algorithm;
    }

    public void digestInit() {
        digest.reset();
    }

    public void digestUpdate(byte[] data, int offset, int length) {
        digest.update(data, offset, length);
    }

    public byte[] digestFinal() {
        return digest.digest();
    }
}
