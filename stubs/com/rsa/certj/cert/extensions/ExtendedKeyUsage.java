/* Stand-in for RSA's Cert-J toolkit (no registry serves it). */
package com.rsa.certj.cert.extensions;

import java.util.Arrays;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;

/** The extended key usage extension; each usage as the content bytes of its OID. */
public class ExtendedKeyUsage extends X509V3Extension {
    public static final byte[] ID_KP_CLIENT_AUTH = contents(KeyPurposeId.id_kp_clientAuth.toOID());
    public static final byte[] ID_KP_EMAIL_PROTECTION = contents(KeyPurposeId.id_kp_emailProtection.toOID());

    private final KeyPurposeId[] usages;

    public ExtendedKeyUsage(Extension extension) {
        usages = org.bouncycastle.asn1.x509.ExtendedKeyUsage.getInstance(extension.getParsedValue()).getUsages();
    }

    private static byte[] contents(ASN1ObjectIdentifier oid) {
        try {
            byte[] der = oid.getEncoded(ASN1Encoding.DER);
            return Arrays.copyOfRange(der, 2, der.length);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getKeyUsageCount() {
        return usages.length;
    }

    public byte[] getExtendedKeyUsage(int index) {
        return contents(usages[index].toOID());
    }
}
