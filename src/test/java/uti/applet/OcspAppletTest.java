/*
 * Starts an OCSP responder on a free port before the tests, with the responder and CA certificates
 * read from the paths in Config, and revokes serials through the shared REVOKED set. Each test
 * opens a page whose applet has ocsp=yes. A good certificate must give a signature that verifies,
 * including when the responder files are moved and the ocsp.respCert and ocsp.respCACert
 * properties name their new place. A revoked certificate must submit nothing and put the OCSP
 * failure text in the detailed report.
 */
package uti.applet;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

import javax.swing.JDialog;
import javax.swing.JTextArea;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import standin.OcspServer;
import uti.Dialogs;
import uti.signer.Config;

/** With ocsp=yes the signing certificate is checked with the responder first. */
class OcspAppletTest {
    static final String FORM = "<form name='f'><input type='text' name='nume' value='Ion'></form>";
    /**
     * A concurrent set, because tests add serials while the running server holds it.
     */
    static final Set<BigInteger> REVOKED = ConcurrentHashMap.newKeySet();
    static HttpServer server;

    @TempDir
    File home;

    @BeforeAll
    static void startResponder() throws Exception {
        // the responder certificates, under the names the applet loads them by
        server = OcspServer.start(0, new File(Config.RespCertPath), new File(Config.RespCACertPath), REVOKED);
        // before Config is loaded: this class has a JVM of its own
        System.setProperty("ocsp.url", "http://localhost:" + server.getAddress().getPort() + "/");
    }

    @AfterAll
    static void stopResponder() {
        server.stop(0);
    }

    /** The text of the detailed report, caught as soon as it is made: it closes as soon as the check fails. */
    static JTextArea newReport(Set<Window> before) throws Exception {
        // Polls every 5 ms and skips the windows that existed before. That way a report left from
        // an earlier test is not taken, and a report that closes quickly is still caught.
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(5))
            for (Window window : Window.getWindows())
                if (window instanceof JDialog && "Semnare date".equals(((JDialog) window).getTitle())
                        && !before.contains(window)) {
                    // the dialog is titled before its text area is in it
                    List<JTextArea> areas = Dialogs.all((JDialog) window, JTextArea.class);
                    if (!areas.isEmpty())
                        return areas.get(0);
                }
        throw new AssertionError("No report showed");
    }

    @Test
    void aGoodCertificateSigns() throws Exception {
        Pages user = new Pages(home).settings("no", "no");
        Map<String, String> fields = SignAppletTest.signed(user.page(FORM, "pkcs7", "ocsp", "yes"), "parola");
        SignAppletTest.verified(fields.get("pkcs7"), null, user.cert);
    }

    @Test
    void theResponderCertificatesAreReadWhereTheSettingsName() throws Exception {
        File responder = new File(home, "responder.cer"), ca = new File(home, "ca.cer");
        // With the files moved away, signing can succeed only if the properties are honoured. The
        // finally block moves the files back for the other tests.
        Files.move(Path.of(Config.RespCertPath), responder.toPath());
        Files.move(Path.of(Config.RespCACertPath), ca.toPath());
        System.setProperty("ocsp.respCert", responder.getPath());
        System.setProperty("ocsp.respCACert", ca.getPath());
        try {
            aGoodCertificateSigns();
        } finally {
            System.clearProperty("ocsp.respCert");
            System.clearProperty("ocsp.respCACert");
            Files.move(responder.toPath(), Path.of(Config.RespCertPath));
            Files.move(ca.toPath(), Path.of(Config.RespCACertPath));
        }
    }

    @Test
    void aRevokedCertificateStopsTheSigning() throws Exception {
        Pages user = new Pages(home).settings("yes", "no");
        // The new certificate's serial joins the set the responder was started with.
        REVOKED.add(user.cert.getSerialNumber());
        // A snapshot of the windows before opening, so that newReport finds only the report this
        // test makes.
        Set<Window> before = Set.of(Window.getWindows());
        Future<Map<String, String>> submitted = Pages.open(user.page(FORM, "pkcs7", "ocsp", "yes"));
        Pages.login("parola");
        JTextArea report = newReport(before);
        assertNull(submitted.get(60, SECONDS));
        assertTrue(report.getText().contains("Certificatul de semnare nu e valid OCSP"), report.getText());
    }
}
