/*
 * Runs the applet against a PKCS#11 token that Tokens creates once for the class, holding one key,
 * its certificate and PIN 1234. The token label written to signapp.ini selects the token, and a
 * dash accepts any token. A wrong PIN or an unknown label produces the PIN error dialog.
 */
package uti.applet;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.concurrent.Future;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import uti.Certs;
import uti.Dialogs;
import uti.Tokens;

/** The applet signs on a PKCS#11 token (SoftHSM). */
class TokenAppletTest {
    static X509Certificate cert;

    @TempDir
    File home;

    /**
     * Runs once for the class, so all tests share the token and the certificate kept in cert for
     * verification.
     */
    @BeforeAll
    static void token() throws Exception {
        KeyPair keys = Certs.rsa();
        cert = Certs.cert("CN=Ion Popescu,O=UTI", keys);
        Tokens.make("test", "1234", keys.getPrivate(), cert);
    }

    Future<Map<String, String>> open(String tokenLabel) throws Exception {
        Pages user = new Pages(home);
        // signapp.ini is written directly with the token label, a p12 entry, the backup folder
        // from Pages, and SecureViewer and Report both off.
        Files.writeString(new File(home, "signapp.ini").toPath(), "token=" + tokenLabel + "\np12=x\nKeepSignedData="
                + user.backup.getPath() + "\nSecureViewer=no\nReport=no\n");
        return Pages.open(user.page("<form name='f'><input type='text' name='nume' value='Ion'></form>", "pkcs7"));
    }

    @Test
    void signsOnTheTokenWithItsLabelAndAsksAgainForAWrongPin() throws Exception {
        Future<Map<String, String>> submitted = open("test");
        // After a wrong PIN the login is offered again, and the second login with the right PIN
        // completes the same signing.
        Pages.login("0000");
        assertEquals("Autentificare Invalida !! \n PIN incorect pt tokenul test", Dialogs.answer("Eroare", "OK"));
        Pages.login("1234");
        SignAppletTest.verified(submitted.get(60, SECONDS).get("pkcs7"), null, cert);
    }

    @Test
    void signsOnAnyToken() throws Exception {
        Future<Map<String, String>> submitted = open("-");
        Pages.login("1234");
        SignAppletTest.verified(submitted.get(60, SECONDS).get("pkcs7"), null, cert);
    }

    @Test
    void refusesALabelNoTokenHas() throws Exception {
        Future<Map<String, String>> submitted = open("absent");
        Pages.login("1234");
        // An unknown label gives the same message as a wrong PIN, naming the label. The retry is
        // cancelled and the warning confirmed with Da, so the future yields null.
        assertEquals("Autentificare Invalida !! \n PIN incorect pt tokenul absent", Dialogs.answer("Eroare", "OK"));
        Dialogs.answer("Autentificare", "Anulare");
        Dialogs.answer("Atenţie", "Da");
        assertNull(submitted.get(60, SECONDS));
    }
}
