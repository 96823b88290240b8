/*
 * Tests PKCS7Verifier on SignedData made with BouncyCastle. A signature without signed attributes
 * verifies and yields its content. A detached one checked against changed content reports its
 * single signer as failing. A signer with signed attributes is refused when checked, and bytes
 * that are not SignedData are refused at construction.
 */
package uti.signer.PKCS7Verifier;

import static org.junit.jupiter.api.Assertions.*;

import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Collections;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInfoGeneratorBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.Test;

import com.rsa.certj.pkcs7.SignerInfo;

import uti.Certs;
import uti.signer.exceptions.PKCS7VerifierException;

class PKCS7VerifierTest {
    /**
     * Also used by VerifierProgramsTest as the signed content.
     */
    static final byte[] CONTENT = "<utisign>continut</utisign>".getBytes();

    /** A detached or enveloping SignedData made by BouncyCastle, with or without signed attributes. */
    static byte[] sign(boolean encapsulate, boolean direct) throws Exception {
        KeyPair keys = Certs.rsa();
        X509Certificate cert = Certs.cert("CN=Semnatar", keys);
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        // setDirectSignature true leaves out signed attributes, so the signature covers the
        // content itself. False adds them.
        generator.addSignerInfoGenerator(new SignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                .setDirectSignature(direct)
                .build(new JcaContentSignerBuilder("SHA1withRSA").build(keys.getPrivate()), new JcaX509CertificateHolder(cert)));
        generator.addCertificates(new JcaCertStore(Collections.singletonList(cert)));
        // With encapsulate false the content is left out, and it must then be handed to the
        // verifier.
        return generator.generate(new CMSProcessableByteArray(CONTENT), encapsulate).getEncoded();
    }

    @Test
    void verifiesSignatureWithoutSignedAttributes() throws Exception {
        PKCS7Verifier verifier = new PKCS7Verifier(sign(true, true), null);
        assertTrue(verifier.isSignatureVerified());
        assertEquals(0, verifier.getSignerInfoNotVerifing().length);
        assertArrayEquals(CONTENT, verifier.getByteMessage());
    }

    @Test
    void changedContentDoesNotVerify() throws Exception {
        byte[] changed = "<utisign>alt continut</utisign>".getBytes();
        // The three-argument constructor takes the detached content, here different from what was
        // signed.
        PKCS7Verifier verifier = new PKCS7Verifier(sign(false, true), changed, null);
        SignerInfo[] failing = verifier.getSignerInfoNotVerifing();
        assertEquals(1, failing.length);
        // The failing signer reports SHA1, the digest of the SHA1withRSA signer.
        assertEquals("SHA1", failing[0].getDigestAlgorithmName());
        assertFalse(verifier.isSignatureVerified());
    }

    @Test
    void refusesSignerWithSignedAttributes() throws Exception {
        PKCS7Verifier verifier = new PKCS7Verifier(sign(true, false), null);
        // Here the refusal comes from isSignatureVerified, not from the constructor.
        assertThrows(PKCS7VerifierException.class, verifier::isSignatureVerified);
    }

    @Test
    void refusesWhatIsNoSignature() {
        assertThrows(PKCS7VerifierException.class, () -> new PKCS7Verifier(CONTENT, null));
    }
}
