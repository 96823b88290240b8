/* Stand-in for RSA's Cert-J toolkit (no registry serves it). */
package com.rsa.certj.cert.attributes;

import org.bouncycastle.asn1.cms.Attribute;

/** One attribute of a signer: a type and its value. */
public abstract class X501Attribute {
    /** The attribute as BouncyCastle encodes it. */
    public abstract Attribute toBouncyCastle();
}
