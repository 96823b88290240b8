/* Stand-in for RSA's Cert-J toolkit (no registry serves it). */
package com.rsa.certj.pkcs7;

import com.rsa.certj.cert.X500Name;
import com.rsa.certj.cert.X501Attributes;
import com.rsa.certj.cert.attributes.NonStandardAttribute;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Map;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.cms.SignerInformation;

/** One signer: who signs (issuer and serial), with which algorithms, and its attributes. */
public class SignerInfo {
    private static final Map<String, String> DIGESTS = Map.of("1.3.14.3.2.26", "SHA1", "1.2.840.113549.2.5", "MD5",
            "2.16.840.1.101.3.4.2.1", "SHA256");

    private org.bouncycastle.asn1.x500.X500Name issuer;
    private BigInteger serialNumber;
    private String digestAlgorithm;
    private String encryptionAlgorithm;
    private X501Attributes authenticatedAttrs;
    private X501Attributes unauthenticatedAttrs;
    private byte[] encryptedDigest;

    public SignerInfo() {
    }

    /** A signer as read from a SignedData. */
    SignerInfo(SignerInformation signer) {
        issuer = signer.getSID().getIssuer();
        serialNumber = signer.getSID().getSerialNumber();
        digestAlgorithm = DIGESTS.getOrDefault(signer.getDigestAlgOID(), signer.getDigestAlgOID());
        // The encryption algorithm is always "RSA" here, whatever algorithm the read signer names,
        // unlike Cert-J, which takes it from the SignerInfo of the message.
        encryptionAlgorithm = "RSA";
        authenticatedAttrs = attributes(signer.getSignedAttributes());
        // Only the signed attributes are kept, so a signer read here has no unauthenticated
        // attributes, unlike Cert-J, which parses those of the message too.
        encryptedDigest = signer.getSignature();
    }

    private static X501Attributes attributes(AttributeTable table) {
        if (table == null)
            return null;
        X501Attributes attributes = new X501Attributes();
        for (Attribute attribute : table.toASN1Structure().getAttributes())
            attributes.addAttribute(new NonStandardAttribute(attribute));
        return attributes;
    }

    public void setIssuerAndSerialNumber(X500Name issuerName, byte[] serial, int offset, int length) {
        issuer = issuerName.toBouncyCastle();
        serialNumber = new BigInteger(Arrays.copyOfRange(serial, offset, offset + length));
    }

    public void setDigestAlgorithm(String digestAlgorithm) {
        this.digestAlgorithm = digestAlgorithm;
    }

    public void setEncryptionAlgorithm(String encryptionAlgorithm) {
        this.encryptionAlgorithm = encryptionAlgorithm;
    }

    public void setAuthenticatedAttrs(X501Attributes attributes) {
        authenticatedAttrs = attributes;
    }

    public void setUnauthenticatedAttrs(X501Attributes attributes) {
        unauthenticatedAttrs = attributes;
    }

    public byte[] getEncryptedDigest() {
        return encryptedDigest;
    }

    /** The signed attributes, or null when the signer has none. */
    public X501Attributes getAuthenticatedAttrs() {
        return authenticatedAttrs;
    }

    X501Attributes getUnauthenticatedAttrs() {
        return unauthenticatedAttrs;
    }

    public String getDigestAlgorithmName() {
        return digestAlgorithm;
    }

    public String getEncryptionAlgorithmName() {
        return encryptionAlgorithm;
    }

    org.bouncycastle.asn1.x500.X500Name getIssuer() {
        return issuer;
    }

    BigInteger getSerialNumber() {
        return serialNumber;
    }

    public byte[] getIssuerAndSerialNumber() throws PKCS7Exception {
        try {
            return new IssuerAndSerialNumber(issuer, serialNumber).getEncoded(ASN1Encoding.DER);
        } catch (IOException e) {
            throw new PKCS7Exception(e.getMessage());
        }
    }
}
