/*
 * Checks the time-stamp step of the applet. With a time-stamp server running locally, the
 * signature must carry a token whose message imprint is the SHA-1 of the signed XML, and the
 * report must show the token's time. With nothing listening on the port, a warning appears, and
 * Continua still yields a verified signature without unsigned attributes.
 */
package uti.applet;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.ServerSocket;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.Future;

import javax.swing.JDialog;
import javax.swing.JTextArea;

import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.tsp.TimeStampToken;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.TsaServer;
import uti.Dialogs;
import uti.signer.TimeStamp.TimeStampTest;

class TimeStampAppletTest {
    static final String FORM = "<form name='f'><input type='text' name='nume' value='Ion'></form>";

    @TempDir
    File home;

    /**
     * Returns the first signer of an encapsulated signature given in base64.
     */
    static SignerInformation signer(String pkcs7) throws Exception {
        return new CMSSignedData(Base64.getDecoder().decode(pkcs7)).getSignerInfos().getSigners().iterator().next();
    }

    @Test
    void theSignatureCarriesTheTokenAndTheReportShowsItsTime() throws Exception {
        // Port 0 lets the system pick a free port, which is handed to the page as tsPort.
        HttpServer tsa = TsaServer.start(0);
        try {
            // This test passes yes as the first setting and then awaits the Semnare date report.
            Pages user = new Pages(home).settings("yes", "no");
            Future<Map<String, String>> submitted = Pages.open(user.page(FORM, "pkcs7", "time_stamp", "http://localhost",
                    "tsPort", String.valueOf(tsa.getAddress().getPort())));
            Pages.login("parola");
            JDialog report = Dialogs.await("Semnare date");
            JTextArea text = Dialogs.all(report, JTextArea.class).get(0);
            // The report fills in while signing runs, so the loop polls every 50 ms until the
            // success line appears. The loop has no timeout of its own.
            while (!text.getText().contains("Semnarea datelor s-a incheiat cu succes"))
                Thread.sleep(50);
            Dialogs.press(report, "Continua");
            String pkcs7 = submitted.get(60, SECONDS).get("pkcs7");

            byte[] xml = SignAppletTest.verified(pkcs7, null, user.cert);
            TimeStampToken token = TimeStampTest.token(signer(pkcs7));
            // The token stamps the SHA-1 digest of the same XML the signature carries.
            assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(xml),
                    token.getTimeStampInfo().getMessageImprintDigest());
            // The expected time is formatted with the default date-time format, and the report
            // text is shown if the check fails.
            assertTrue(text.getText().contains(
                    DateFormat.getDateTimeInstance().format(token.getTimeStampInfo().getGenTime())), text.getText());
        } finally {
            tsa.stop(0);
        }
    }

    @Test
    void withNoServerTheQuestionComesAndContinuaSignsWithoutAToken() throws Exception {
        // A port is bound and released at once, so nothing listens there when the applet calls it.
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        Pages user = new Pages(home).settings("no", "no");
        Future<Map<String, String>> submitted = Pages.open(user.page(FORM, "pkcs7", "time_stamp", "http://localhost",
                "tsPort", String.valueOf(closed)));
        Pages.login("parola");
        assertTrue(Dialogs.answer("Atenţie", "Continua").startsWith("Serverul de TimeStamp nu este disponibil.."));
        String pkcs7 = submitted.get(60, SECONDS).get("pkcs7");
        SignAppletTest.verified(pkcs7, null, user.cert);
        // No token is added, so the signer has no unsigned attributes and getUnsignedAttributes
        // returns null.
        assertNull(signer(pkcs7).getUnsignedAttributes());
    }
}
