/* Stand-in for RSA's Cert-J toolkit (no registry serves it). */
package com.rsa.certj.cert;

import org.bouncycastle.asn1.x500.style.BCStyle;

/** A distinguished name: its RDNs in order. */
public class X500Name {
    private final org.bouncycastle.asn1.x500.X500Name name;

    public X500Name() {
        this(new org.bouncycastle.asn1.x500.X500Name(new org.bouncycastle.asn1.x500.RDN[0]));
    }

    public X500Name(org.bouncycastle.asn1.x500.X500Name name) {
        this.name = name;
    }

    /** The BouncyCastle form of this name. */
    public org.bouncycastle.asn1.x500.X500Name toBouncyCastle() {
        return name;
    }

    public int getRDNCount() {
        return name.getRDNs().length;
    }

    public RDN getRDN(int index) throws NameException {
        if (index < 0 || index >= getRDNCount())
            throw new NameException("No RDN at " + index);
        return new RDN(name.getRDNs()[index]);
    }

    /** The first value of the given attribute type (see AttributeValueAssertion), or null. */
    public AttributeValueAssertion getAttribute(int type) {
        for (org.bouncycastle.asn1.x500.RDN rdn : name.getRDNs())
            for (org.bouncycastle.asn1.x500.AttributeTypeAndValue ava : rdn.getTypesAndValues())
                if (type >= 0 && AttributeValueAssertion.typeOf(ava.getType()) == type)
                    return new AttributeValueAssertion(ava);
        return null;
    }

    public String toString() {
        return BCStyle.INSTANCE.toString(name);
    }
}
