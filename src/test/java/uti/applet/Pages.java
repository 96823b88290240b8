package uti.applet;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import javax.swing.JDialog;
import javax.swing.JPasswordField;

import uti.Certs;
import uti.Dialogs;
import standin.Browser;

/** A page with the sign applet, its user's home folder and PKCS#12 file, opened in the stand-in browser. */
public class Pages {
    final File home;
    final File backup;
    File p12;
    X509Certificate cert;
    PrivateKey key;

    /** A user whose home holds a PKCS#12 file (password "parola") with one signing certificate. */
    Pages(File home) throws Exception {
        this.home = home;
        backup = new File(home, "backup");
        backup.mkdirs();
        System.setProperty("user.home", home.getPath());
        KeyPair keys = Certs.rsa();
        key = keys.getPrivate();
        cert = Certs.cert("CN=Ion Popescu,O=UTI", keys);
        p12 = Certs.p12(new File(home, "user.p12"), "parola", key, cert);
    }

    /** A second signing certificate, added with its key to the PKCS#12 file. */
    X509Certificate secondCertificate() throws Exception {
        KeyPair keys = Certs.rsa();
        X509Certificate second = Certs.cert("CN=Maria Ionescu,O=UTI", keys);
        Certs.p12(p12, "parola", key, cert, keys.getPrivate(), second);
        return second;
    }

    /** signapp.ini: sign with the PKCS#12 file, keep the backup in home/backup. */
    Pages settings(String report, String secureViewer) throws Exception {
        Files.writeString(new File(home, "signapp.ini").toPath(), "token=x\np12=" + p12.getPath()
                + "\nKeepSignedData=" + backup.getPath() + "\nSecureViewer=" + secureViewer + "\nReport=" + report + "\n");
        return this;
    }

    /**
     * A page: the body, a form "s" with the given hidden fields that the applet submits, and the
     * applet with formName=f, submitedFormName=s, signedInfoName=pkcs7 and the given parameters.
     */
    File page(String body, String hiddenFields, String... params) throws Exception {
        StringBuilder html = new StringBuilder("<html><body>").append(body)
                .append("<form name='s' method='post' action='http://server.example/primire'>")
                .append("<input type='hidden' name='signatureType'>");
        for (String field : hiddenFields.split(" "))
            html.append("<input type='hidden' name='").append(field).append("' id='").append(field).append("'>");
        html.append("</form><applet code='uti.applet.SignApplet'>")
                .append("<param name='formName' value='f'><param name='applicationName' value='test'>")
                .append("<param name='submitedFormName' value='s'><param name='signedInfoName' value='pkcs7'>");
        for (int i = 0; i < params.length; i += 2)
            html.append("<param name='").append(params[i]).append("' value='").append(params[i + 1]).append("'>");
        File page = new File(home, "page.html");
        Files.writeString(page.toPath(), html.append("</applet></body></html>").toString());
        return page;
    }

    /** Opens the page in the stand-in browser, which calls the applet's methods; the fields it submits, null for none. */
    static Future<Map<String, String>> open(File page, String... methods) {
        FutureTask<Map<String, String>> browser = new FutureTask<>(() -> Browser.open(page, methods));
        Thread thread = new Thread(browser, "browser");
        thread.setDaemon(true);
        thread.start();
        return browser;
    }

    /** Types the password into the Autentificare dialog and presses Continuare. */
    static void login(String password) throws Exception {
        JDialog dialog = Dialogs.await("Autentificare");
        Dialogs.onEventThread(() -> Dialogs.all(dialog, JPasswordField.class).get(0).setText(password));
        Dialogs.press(dialog, "Continuare");
    }
}
