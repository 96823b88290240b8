/* Stand-in for RSA's Cert-J toolkit (no registry serves it). */
package com.rsa.certj.cert;

import java.util.Arrays;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.style.BCStyle;

/**
 * One attribute of a name. Types: 0 common name, 1 country, 2 locality, 3 state, 4 organization,
 * 5 organizational unit, 6 telephone, 7 e-mail, 8 title, 9 street, 10 business category,
 * 11 postal code, -1 any other.
 */
public class AttributeValueAssertion {
    private static final ASN1ObjectIdentifier[] TYPES = { BCStyle.CN, BCStyle.C, BCStyle.L, BCStyle.ST, BCStyle.O,
            BCStyle.OU, BCStyle.TELEPHONE_NUMBER, BCStyle.EmailAddress, BCStyle.T, BCStyle.STREET,
            BCStyle.BUSINESS_CATEGORY, BCStyle.POSTAL_CODE };

    private final AttributeTypeAndValue value;

    AttributeValueAssertion(AttributeTypeAndValue value) {
        this.value = value;
    }

    static int typeOf(ASN1ObjectIdentifier oid) {
        return Arrays.asList(TYPES).indexOf(oid);
    }

    public int getAttributeType() {
        return typeOf(value.getType());
    }

    public String getStringAttribute() {
        ASN1Encodable content = value.getValue();
        return content instanceof ASN1String ? ((ASN1String) content).getString() : content.toString();
    }
}
