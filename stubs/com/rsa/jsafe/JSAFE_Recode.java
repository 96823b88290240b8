/* Stand-in for RSA's Crypto-J toolkit (no registry serves it). */
package com.rsa.jsafe;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Base64;

/**
 * "Base64-0": base64 without line breaks, in chunks. An update holds back the bytes (or
 * characters) of an unfinished group until the next update or the final call.
 */
public class JSAFE_Recode {
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    public static JSAFE_Recode getInstance(String transformation, String device) throws JSAFE_UnimplementedException {
        if (!"Base64-0".equals(transformation))
            throw new JSAFE_UnimplementedException("Recode not supported: " + transformation);
        return new JSAFE_Recode();
    }

    public void encodeInit() {
        pending.reset();
    }

    public byte[] encodeUpdate(byte[] data, int offset, int length) {
        pending.write(data, offset, length);
        return Base64.getEncoder().encode(take(3, false));
    }

    public byte[] encodeFinal() {
        return Base64.getEncoder().encode(take(3, true));
    }

    public void decodeInit() {
        pending.reset();
    }

    /** White space is skipped. */
    public byte[] decodeUpdate(byte[] data, int offset, int length) throws JSAFE_InvalidUseException {
        for (int i = offset; i < offset + length; i++)
            if (!Character.isWhitespace(data[i]))
                pending.write(data[i]);
        return decode(take(4, false));
    }

    public byte[] decodeFinal() throws JSAFE_InvalidUseException {
        return decode(take(4, true));
    }

    private static byte[] decode(byte[] base64) throws JSAFE_InvalidUseException {
        try {
            return Base64.getDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            throw new JSAFE_InvalidUseException("Not base64: " + e.getMessage());
        }
    }

    /** Takes the whole groups of the pending input (all of it when last), keeping the rest. */
    private byte[] take(int group, boolean last) {
        byte[] all = pending.toByteArray();
        int whole = last ? all.length : all.length - all.length % group;
        pending.reset();
        pending.write(all, whole, all.length - whole);
        return Arrays.copyOf(all, whole);
    }

    public void clearSensitiveData() {
        pending.reset();
    }
}
