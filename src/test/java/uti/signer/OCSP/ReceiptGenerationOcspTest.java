/*
 * Checks ReceiptGeneration's OCSP check end to end. A local responder is started with certificates
 * at the fixed paths, and its URL is given through the ocsp.url system property. The same
 * certificate is valid until its serial is added to the revoked set.
 */
package uti.signer.OCSP;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.math.BigInteger;
import java.security.KeyPair;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import standin.OcspServer;
import uti.Certs;
import uti.signer.SignatureCreator.ReceiptGeneration;

class ReceiptGenerationOcspTest {
    /** The responder certificates, under the names ReceiptGeneration loads them by, in the working folder. */
    static final File RESPONDER = new File("C:\\certificate\\openxades.cer");
    static final File CA = new File("C:\\certificate\\openxadesCA.cer");

    @TempDir
    File dir;

    @Test
    void checksTheCertificateWithTheResponderConfigNames() throws Exception {
        Set<BigInteger> revoked = ConcurrentHashMap.newKeySet();
        HttpServer server = OcspServer.start(0, RESPONDER, CA, revoked);
        // before Config is loaded: this class has a JVM of its own
        System.setProperty("ocsp.url", "http://localhost:" + server.getAddress().getPort() + "/");
        try {
            KeyPair keys = Certs.rsa();
            java.security.cert.X509Certificate cert = Certs.cert("CN=Ion Popescu,O=UTI", keys);
            // The receipt generator is built from a new PKCS#12 file holding the same key and
            // certificate, with password parola.
            ReceiptGeneration receipts = new ReceiptGeneration(
                    Certs.p12(new File(dir, "user.p12"), "parola", keys.getPrivate(), cert).getPath(), "parola");
            assertTrue(receipts.isOcspValid(Certs.certj(cert)));
            // Adding the serial turns the same certificate invalid, so the second answer comes
            // from the responder again and is not reused from the first call.
            revoked.add(cert.getSerialNumber());
            assertFalse(receipts.isOcspValid(Certs.certj(cert)));
        } finally {
            // The responder is stopped even when an assertion fails, which frees its port.
            server.stop(0);
        }
    }
}
