/* Stand-in for RSA's Cert-J toolkit (no registry serves it). */
package com.rsa.certj.cert;

import com.rsa.jsafe.JSAFE_PublicKey;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.x509.Extensions;

/** An X.509 certificate held as its DER encoding and as a JCA certificate. */
public class X509Certificate extends Certificate {
    private final byte[] der;
    private final java.security.cert.X509Certificate cert;
    private final org.bouncycastle.asn1.x509.Certificate structure;

    /** Parses the DER certificate that starts at offset; anything else throws CertificateException. */
    public X509Certificate(byte[] data, int offset, int special) throws CertificateException {
        try (ASN1InputStream in = new ASN1InputStream(new ByteArrayInputStream(data, offset, data.length - offset))) {
            structure = org.bouncycastle.asn1.x509.Certificate.getInstance(in.readObject());
            der = structure.getEncoded(ASN1Encoding.DER);
            cert = (java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(der));
        } catch (IOException | GeneralSecurityException | RuntimeException e) {
            throw new CertificateException("Not a DER X.509 certificate: " + e.getMessage());
        }
    }

    public X509Certificate(java.security.cert.X509Certificate cert) throws CertificateException {
        this(encoding(cert), 0, 0);
    }

    private static byte[] encoding(java.security.cert.X509Certificate cert) throws CertificateException {
        try {
            return cert.getEncoded();
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e.getMessage());
        }
    }

    /** The JCA form of this certificate. */
    public java.security.cert.X509Certificate getJavaCertificate() {
        return cert;
    }

    public X500Name getSubjectName() {
        return new X500Name(structure.getSubject());
    }

    public X500Name getIssuerName() {
        return new X500Name(structure.getIssuer());
    }

    public byte[] getSerialNumber() {
        return cert.getSerialNumber().toByteArray();
    }

    public Date getStartDate() {
        return cert.getNotBefore();
    }

    public Date getEndDate() {
        return cert.getNotAfter();
    }

    /** Counted from 0: 2 is a version 3 certificate. */
    public int getVersion() {
        return cert.getVersion() - 1;
    }

    public X509V3Extensions getExtensions() {
        Extensions extensions = structure.getTBSCertificate().getExtensions();
        return extensions == null ? null : new X509V3Extensions(extensions);
    }

    public int getDERLen(int special) {
        return der.length;
    }

    public void getDEREncoding(byte[] output, int offset, int special) {
        System.arraycopy(der, 0, output, offset, der.length);
    }

    public byte[] getIssuerAndSerialNumber() throws CertificateException {
        try {
            return new IssuerAndSerialNumber(structure.getIssuer(), new BigInteger(getSerialNumber()))
                    .getEncoded(ASN1Encoding.DER);
        } catch (IOException e) {
            throw new CertificateException(e.getMessage());
        }
    }

    /**
     * The device argument is ignored in this stub, which always wraps the JCA public key, unlike
     * Cert-J, which builds the key object for the named JSAFE device.
     */
    public JSAFE_PublicKey getSubjectPublicKey(String device) {
        return new JSAFE_PublicKey(cert.getPublicKey());
    }

    public boolean equals(Object other) {
        return other instanceof X509Certificate && Arrays.equals(der, ((X509Certificate) other).der);
    }

    public int hashCode() {
        return Arrays.hashCode(der);
    }

    public String toString() {
        return "[subject: " + getSubjectName() + ", issuer: " + getIssuerName() + ", serial: "
                + cert.getSerialNumber().toString(16) + ", valid " + getStartDate() + " - " + getEndDate() + "]";
    }
}
