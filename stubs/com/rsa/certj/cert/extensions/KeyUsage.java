/* Stand-in for RSA's Cert-J toolkit (no registry serves it). */
package com.rsa.certj.cert.extensions;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.x509.Extension;

/** The key usage extension; its bits left-aligned in an int (digitalSignature is 0x80000000). */
public class KeyUsage extends X509V3Extension {
    private final int usage;

    public KeyUsage(Extension extension) {
        byte[] bits = ASN1BitString.getInstance(extension.getParsedValue()).getBytes();
        int value = 0;
        for (int i = 0; i < bits.length && i < 4; i++)
            value |= (bits[i] & 0xff) << (24 - 8 * i);
        usage = value;
    }

    /** True when the certificate has every bit of the mask. */
    public boolean verifyKeyUsage(int mask) {
        return (usage & mask) == mask;
    }
}
