/*
 * Tests OCSPVerifier against a local OCSP responder started once for the class. The responder is
 * given paths for its responder and CA certificates in a shared temporary folder, and it reports
 * any serial in REVOKED as revoked. Each test makes a new user certificate and asks the verifier
 * for its status, through one or more responder URLs.
 */
package uti.signer.OCSP;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.rsa.certj.cert.X509Certificate;
import com.sun.net.httpserver.HttpServer;

import standin.OcspServer;
import uti.Certs;

class OCSPVerifierTest {
    /**
     * This is a concurrent set because it is shared with the running responder while tests add
     * serials to it. Entries stay for the whole class, but each test uses a new certificate, so
     * one test's revocation does not touch another.
     */
    static final Set<BigInteger> REVOKED = ConcurrentHashMap.newKeySet();

    /**
     * The folder is static so the BeforeAll method can use it.
     */
    @TempDir
    static File dir;
    static HttpServer server;
    static String url;

    @BeforeAll
    static void startResponder() throws Exception {
        server = OcspServer.start(0, new File(dir, "responder.cer"), new File(dir, "ca.cer"), REVOKED);
        url = "http://localhost:" + server.getAddress().getPort() + "/";
    }

    @AfterAll
    static void stopResponder() {
        server.stop(0);
    }

    /**
     * Points the verifier at the CA certificate file the responder was started with.
     */
    static OCSPVerifier verifier(String... urls) {
        OCSPVerifier verifier = new OCSPVerifier(urls, null);
        verifier.setRespondersCACerts(new String[] { new File(dir, "ca.cer").getPath() });
        return verifier;
    }

    static X509Certificate user() throws Exception {
        return Certs.certj(Certs.cert("CN=Ion Popescu,O=UTI", Certs.rsa()));
    }

    @Test
    void aGoodCertificateIsValid() throws Exception {
        assertTrue(verifier(url).isOcspValid(user()));
    }

    @Test
    void aRevokedCertificateIsNot() throws Exception {
        X509Certificate cert = user();
        REVOKED.add(cert.getJavaCertificate().getSerialNumber());
        assertFalse(verifier(url).isOcspValid(cert));
    }

    @Test
    void noResponderAnsweringIsNotValidAndTheNextUrlIsTried() throws Exception {
        // The port is bound and released at once, so the URL reaches no responder.
        String closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = "http://localhost:" + socket.getLocalPort() + "/";
        }
        X509Certificate cert = user();
        assertFalse(verifier(closed).isOcspValid(cert));
        // With the dead URL first, a true result shows the verifier moves on to the next URL after
        // a failure.
        assertTrue(verifier(closed, url).isOcspValid(cert));
    }
}
