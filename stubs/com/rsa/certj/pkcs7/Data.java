/* Stand-in for RSA's Cert-J toolkit (no registry serves it). */
package com.rsa.certj.pkcs7;

import java.util.Arrays;

/** Plain data content. */
public class Data extends ContentInfo {
    private byte[] data = new byte[0];

    public void setContent(byte[] content, int offset, int length) {
        data = Arrays.copyOfRange(content, offset, offset + length);
    }

    public byte[] getData() {
        return data;
    }

    public int getContentType() {
        return DATA;
    }
}
