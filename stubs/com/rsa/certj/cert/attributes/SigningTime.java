/* Stand-in for RSA's Cert-J toolkit (no registry serves it). */
package com.rsa.certj.cert.attributes;

import java.util.Date;

import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;

/** The signing-time attribute (PKCS#9). */
public class SigningTime extends X501Attribute {
    private Date signingTime;

    public SigningTime() {
    }

    public SigningTime(Date signingTime) {
        this.signingTime = signingTime;
    }

    public void setSigningTime(Date signingTime) {
        this.signingTime = signingTime;
    }

    public Attribute toBouncyCastle() {
        return new Attribute(CMSAttributes.signingTime, new DERSet(new Time(signingTime)));
    }
}
