/* Stand-in for RSA's Cert-J toolkit (no registry serves it). */
package com.rsa.certj.cert;

import org.bouncycastle.asn1.x500.AttributeTypeAndValue;

/** One relative distinguished name: one or more attribute values. */
public class RDN {
    private final AttributeTypeAndValue[] values;

    RDN(org.bouncycastle.asn1.x500.RDN rdn) {
        values = rdn.getTypesAndValues();
    }

    public int getAttributeCount() {
        return values.length;
    }

    public AttributeValueAssertion getAttributeByIndex(int index) throws NameException {
        if (index < 0 || index >= values.length)
            throw new NameException("No attribute at " + index);
        return new AttributeValueAssertion(values[index]);
    }
}
