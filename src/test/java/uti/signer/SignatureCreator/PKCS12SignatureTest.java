/*
 * Exercises PKCS12Signature end to end. makeP12 builds one shared PKCS#12 file holding two private
 * keys: one with a signing certificate, one with a certificate limited to key encipherment. Each
 * test opens the file through a PKCS12Signature constructor, takes a certificate from
 * getValidCertificates and signs a small form built with BuildXML. Each signature is read twice:
 * by Bouncy Castle's CMS classes against the Java certificate, and by PKCS7Verifier against its
 * Cert-J form. Every test reads the static p12 and signing fields, so makeP12 must have run first.
 */
package uti.signer.SignatureCreator;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Vector;

import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.rsa.certj.cert.Certificate;
import com.rsa.certj.pkcs7.SignerInfo;

import uti.Certs;
import uti.signer.PKCS7Verifier.PKCS7Verifier;
import uti.signer.exceptions.PKCS12SignatureException;
import uti.util.BuildXML;
import uti.util.Convert;

class PKCS12SignatureTest {
    @TempDir
    static File dir;
    static X509Certificate signing;
    static File p12;

    @BeforeAll
    static void makeP12() throws Exception {
        KeyPair keys = Certs.rsa();
        KeyPair other = Certs.rsa();
        signing = Certs.cert("CN=Ion Popescu,O=UTI", keys);
        // The second key pair gets its own certificate with keyEncipherment as its only usage,
        // which is the certificate signsEnvelopingAndReadsItBack expects getValidCertificates to
        // leave out.
        X509Certificate encipherment = Certs.cert("CN=Cifrare,O=UTI", other, KeyUsage.keyEncipherment, -1, 365);
        // Every constructor below is given the password "parola"; refusesWrongPassword relies on
        // any other value being rejected.
        p12 = Certs.p12(new File(dir, "user.p12"), "parola", keys.getPrivate(), signing, other.getPrivate(),
                encipherment);
    }

    /**
     * The last argument of buildApplication is the value XMLRequestTest reads back through
     * getXMLVersion.
     */
    static String formXml() {
        StringBuffer form = new StringBuffer();
        BuildXML.buildNode("text", "nume", "Ion", form);
        BuildXML.buildNode("text", "suma", "100", form);
        return BuildXML.buildApplication("document.f", "aplicatie", form, 1);
    }

    /** The signer, checked against the certificate, with its signing time. */
    static SignerInformation verifiedSigner(CMSSignedData signed, X509Certificate cert) throws Exception {
        // Only the first signer is taken, so the signature is assumed to carry exactly one. Both a
        // failed verify against the given certificate and a missing signingTime attribute fail the
        // calling test.
        SignerInformation signer = signed.getSignerInfos().getSigners().iterator().next();
        assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert)));
        assertNotNull(signer.getSignedAttributes().get(CMSAttributes.signingTime), "signing time");
        return signer;
    }

    @Test
    void signsEnvelopingAndReadsItBack() throws Exception {
        // The third argument selects the form. With 1, getStringMessage recovers the XML from the
        // signature bytes alone. With 2, in signsDetached, the content is absent and must be
        // supplied again.
        PKCS12Signature signer = new PKCS12Signature(p12.getPath(), "parola", 1);
        Vector certs = signer.getValidCertificates();
        assertEquals(1, certs.size(), "the encipherment-only certificate is left out");
        String xml = formXml();
        // signData returns Base64 text, hence the decode; signDataByte in signsDetached returns
        // the DER bytes used directly.
        byte[] pkcs7 = Convert.base64ToByteArray(signer.signData(xml, (Certificate) certs.get(0)));

        verifiedSigner(new CMSSignedData(pkcs7), signing);
        // PKCS7Verifier returns certificates and signer infos as Cert-J types, so the checks below
        // compare against Certs.certj(signing) rather than the Java certificate.
        PKCS7Verifier verifier = new PKCS7Verifier(pkcs7, null);
        assertEquals(xml, verifier.getStringMessage());
        com.rsa.certj.cert.X509Certificate cert = (com.rsa.certj.cert.X509Certificate) verifier.certificates().get(0);
        assertEquals(Certs.certj(signing), cert);
        SignerInfo info = (SignerInfo) verifier.getSignerInfos().get(0);
        // The signer info names its certificate by issuer and serial number; comparing the two
        // encodings ties the signer to the one certificate in the message.
        assertTrue(Convert.cmpByte(cert.getIssuerAndSerialNumber(), info.getIssuerAndSerialNumber()));
        // Pins the digest the signer reports, in the Cert-J spelling "SHA1"; changing the signer's
        // digest algorithm breaks this line.
        assertEquals("SHA1", info.getDigestAlgorithmName());
    }

    @Test
    void signsDetached() throws Exception {
        PKCS12Signature signer = new PKCS12Signature(p12.getPath(), "parola".toCharArray(), 2);
        String xml = formXml();
        byte[] pkcs7 = signer.signDataByte(xml, (Certificate) signer.getValidCertificates().get(0));

        CMSSignedData signed = new CMSSignedData(pkcs7);
        assertNull(signed.getSignedContent(), "no content inside a detached signature");
        // Without its content a detached signature cannot be verified, so both Bouncy Castle and
        // PKCS7Verifier receive the same xml.getBytes() beside the signature.
        verifiedSigner(new CMSSignedData(new CMSProcessableByteArray(xml.getBytes()), pkcs7), signing);
        assertEquals(xml, new PKCS7Verifier(pkcs7, xml.getBytes(), null).getStringMessage());
    }

    @Test
    void leavesOutTheCaCertificateOfTheChain() throws Exception {
        KeyPair caKeys = Certs.rsa();
        KeyPair keys = Certs.rsa();
        // The CA certificate carries keyCertSign and cRLSign and issues the user certificate. The
        // file then stores the chain, issued certificate first and the CA second, under the single
        // private key.
        X509Certificate ca = Certs.cert("CN=CA,O=UTI", caKeys, KeyUsage.keyCertSign | KeyUsage.cRLSign, -1, 365);
        X509Certificate issued = Certs.issue("CN=Ion Popescu,O=UTI", keys.getPublic(), "CN=CA,O=UTI", caKeys.getPrivate(),
                KeyUsage.digitalSignature, -1, 365, null);
        File file = Certs.p12(new File(dir, "issued.p12"), "parola", keys.getPrivate(), new X509Certificate[] { issued, ca });

        // Only the issued certificate may come back, so a CA certificate stored in the chain is
        // never offered for signing.
        Vector certs = new PKCS12Signature(file.getPath(), "parola", 1).getValidCertificates();
        assertEquals(1, certs.size());
        assertEquals(Certs.certj(issued), certs.get(0));
    }

    @Test
    void refusesWrongPassword() {
        // The wrong password must fail inside the constructor, before any certificate can be
        // listed.
        assertThrows(PKCS12SignatureException.class, () -> new PKCS12Signature(p12.getPath(), "gresit", 1));
    }
}
