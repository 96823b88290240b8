/* Stand-in for RSA's Cert-J toolkit (no registry serves it). */
package com.rsa.certj.cert.attributes;

import com.rsa.asn1.ASN_Exception;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;

/** An attribute given by the content bytes of its type OID and the DER of its value. */
public class NonStandardAttribute extends X501Attribute {
    private final Attribute attribute;

    public NonStandardAttribute(byte[] oid, int oidOffset, int oidLen, byte[] value, int valueOffset, int valueLen)
            throws ASN_Exception {
        ByteArrayOutputStream type = new ByteArrayOutputStream();
        type.write(0x06);
        type.write(oidLen);
        type.write(oid, oidOffset, oidLen);
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        content.write(value, valueOffset, valueLen);
        try {
            attribute = new Attribute(ASN1ObjectIdentifier.getInstance(type.toByteArray()),
                    new DERSet(ASN1Primitive.fromByteArray(content.toByteArray())));
        } catch (IOException | IllegalArgumentException e) {
            throw new ASN_Exception("Bad attribute encoding: " + e.getMessage());
        }
    }

    public NonStandardAttribute(Attribute attribute) {
        this.attribute = attribute;
    }

    public Attribute toBouncyCastle() {
        return attribute;
    }
}
