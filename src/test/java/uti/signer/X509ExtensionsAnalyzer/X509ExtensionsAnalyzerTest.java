/*
 * Tests how X509ExtensionsAnalyzer classifies a Cert-J certificate by key usage, validity period
 * and issuer. Every certificate is made by Certs from one key pair shared by the class. The
 * analyzer helper passes key usage bits, where the test names treat -1 as no key usage extension,
 * along with two day offsets for the validity period.
 */
package uti.signer.X509ExtensionsAnalyzer;

import static org.junit.jupiter.api.Assertions.*;

import java.security.KeyPair;

import org.bouncycastle.asn1.x509.KeyUsage;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import uti.Certs;
import uti.signer.exceptions.X509CertifcateMissing;
import uti.signer.exceptions.X509CertificateExpired;

class X509ExtensionsAnalyzerTest {
    /**
     * One key pair serves all tests, since only the certificate fields matter here.
     */
    static KeyPair keys;

    @BeforeAll
    static void keys() throws Exception {
        keys = Certs.rsa();
    }

    /**
     * fromDays and toDays are offsets from today: -1, 30 is valid now; -30, -1 ended yesterday; 1,
     * 30 begins tomorrow.
     */
    static X509ExtensionsAnalyzer analyzer(int keyUsage, int fromDays, int toDays) throws Exception {
        return new X509ExtensionsAnalyzer(Certs.certj(Certs.cert("CN=Test,O=UTI", keys, keyUsage, fromDays, toDays)));
    }

    @Test
    void signingUsage() throws Exception {
        // Either digitalSignature or nonRepudiation alone makes a signing certificate, and
        // nonRepudiation alone does not make an encipherment one.
        assertTrue(analyzer(KeyUsage.digitalSignature, -1, 30).isSignatureCertificate());
        assertTrue(analyzer(KeyUsage.nonRepudiation, -1, 30).isSignatureCertificate());
        assertFalse(analyzer(KeyUsage.nonRepudiation, -1, 30).isEnciphermentCertificate());
    }

    @Test
    void enciphermentOnly() throws Exception {
        X509ExtensionsAnalyzer analyzer = analyzer(KeyUsage.keyEncipherment | KeyUsage.dataEncipherment, -1, 30);
        assertFalse(analyzer.isSignatureCertificate());
        assertTrue(analyzer.isEnciphermentCertificate());
    }

    @Test
    void noKeyUsageAllowsEverything() throws Exception {
        X509ExtensionsAnalyzer analyzer = analyzer(-1, -1, 30);
        assertTrue(analyzer.isSignatureCertificate());
        assertTrue(analyzer.isEnciphermentCertificate());
    }

    @Test
    void expiredOrNotYetValid() throws Exception {
        // An out-of-date certificate, ended or not yet begun, makes isSignatureCertificate throw.
        // isEnciphermentCertificate instead returns false for an expired one.
        assertThrows(X509CertificateExpired.class, () -> analyzer(KeyUsage.digitalSignature, -30, -1).isSignatureCertificate());
        assertThrows(X509CertificateExpired.class, () -> analyzer(KeyUsage.digitalSignature, 1, 30).isSignatureCertificate());
        assertFalse(analyzer(KeyUsage.keyEncipherment, -30, -1).isEnciphermentCertificate());
    }

    @Test
    void issuerMustMatchWhenGiven() throws Exception {
        com.rsa.certj.cert.X509Certificate cert = Certs.certj(Certs.cert("CN=Test,O=UTI", keys));
        // Passes with "UTI", the O of the self-issued name, and fails with another value. The
        // no-argument constructor holds no certificate and throws X509CertifcateMissing on first
        // use.
        assertTrue(new X509ExtensionsAnalyzer(cert, "UTI").isSignatureCertificate());
        assertFalse(new X509ExtensionsAnalyzer(cert, "Alta").isSignatureCertificate());
        assertThrows(X509CertifcateMissing.class, () -> new X509ExtensionsAnalyzer().isSignatureCertificate());
    }
}
