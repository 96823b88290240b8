/* Stand-in for RSA's Cert-J toolkit (no registry serves it). */
package com.rsa.certj.cert;

import com.rsa.certj.cert.attributes.X501Attribute;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.cms.AttributeTable;

/** A list of attributes, as signed or unsigned attributes of a signer. */
public class X501Attributes {
    private final ASN1EncodableVector attributes = new ASN1EncodableVector();

    public void addAttribute(X501Attribute attribute) {
        attributes.add(attribute.toBouncyCastle());
    }

    public int getAttributeCount() {
        return attributes.size();
    }

    /** The attributes as a BouncyCastle table. */
    public AttributeTable toAttributeTable() {
        return new AttributeTable(attributes);
    }
}
