/*
 * Runs ReceiptGeneration in both modes from a one-certificate PKCS#12 file. Mode 1 signs with the
 * receipt inside; the result is written to a temporary file and read back both through
 * PKCS7Verifier's File constructor and by Bouncy Castle. Mode 2 produces a detached signature over
 * the receipt bytes. PKCS12SignatureTest.verifiedSigner supplies the signature and signing-time
 * checks, and a wrong password must fail at construction.
 */
package uti.signer.SignatureCreator;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.cert.X509Certificate;

import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.rsa.certj.cert.Certificate;

import uti.Certs;
import uti.signer.PKCS7Verifier.PKCS7Verifier;
import uti.signer.exceptions.PKCS12SignatureException;

/** A receipt signed with a PKCS#12 file, read back from a file. */
class ReceiptGenerationTest {
    @TempDir
    File dir;

    @Test
    void signsReceiptsEnvelopingAndDetached() throws Exception {
        KeyPair keys = Certs.rsa();
        X509Certificate cert = Certs.cert("CN=Server UTI,O=UTI", keys);
        File p12 = Certs.p12(new File(dir, "server.p12"), "parola", keys.getPrivate(), cert);
        String receipt = "<recipisa>nr. 7</recipisa>";

        ReceiptGeneration enveloping = new ReceiptGeneration(p12.getPath(), "parola", 1);
        File kept = new File(dir, "recipisa.p7b");
        // signDataByte takes a String here and a byte array at the detached step, so both
        // overloads are exercised.
        Files.write(kept.toPath(), enveloping.signDataByte(receipt, (Certificate) enveloping.getValidCertificates().get(0)));
        PKCS7Verifier verifier = new PKCS7Verifier(kept, null);
        assertEquals(receipt, verifier.getStringMessage());
        PKCS12SignatureTest.verifiedSigner(new CMSSignedData(Files.readAllBytes(kept.toPath())), cert);

        ReceiptGeneration detached = new ReceiptGeneration(p12.getPath(), "parola".toCharArray(), 2);
        byte[] signature = detached.signDataByte(receipt.getBytes(), (Certificate) detached.getValidCertificates().get(0));
        // A null signed content shows the receipt is not inside, so verification needs the receipt
        // bytes passed back in beside the signature.
        assertNull(new CMSSignedData(signature).getSignedContent());
        PKCS12SignatureTest.verifiedSigner(new CMSSignedData(new CMSProcessableByteArray(receipt.getBytes()), signature), cert);

        assertThrows(PKCS12SignatureException.class, () -> new ReceiptGeneration(p12.getPath(), "gresit", 1));
    }
}
