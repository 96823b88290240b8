/*
 * Drives the applet's dialogs through a page opened on a thread of its own. The test answers each
 * dialog by its title and a button, then waits on the Future of the submitted fields. The cases
 * are: no settings file; a settings file without a token line; empty and wrong passwords and
 * cancelling; a PKCS#12 file without certificates; choosing between two certificates; and the
 * detailed report holding back the submission. settings() rereads signapp.ini on each call, so
 * each assertion sees the file as it is at that moment.
 */
package uti.applet;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Future;

import javax.swing.JDialog;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import uti.Certs;
import uti.Dialogs;
import uti.gui.DetailedReport;

class SignAppletDialogsTest {
    static final String FORM = "<form name='f'><input type='text' name='nume' value='Ion'></form>";

    @TempDir
    File home;

    Properties settings() throws Exception {
        Properties properties = new Properties();
        try (FileInputStream in = new FileInputStream(new File(home, "signapp.ini"))) {
            properties.load(in);
        }
        return properties;
    }

    @Test
    void withoutSettingsWarnsWritesDefaultsAndTheDialogSavesThem() throws Exception {
        Pages user = new Pages(home);
        Future<Map<String, String>> submitted = Pages.open(user.page(FORM, "pkcs7"));
        assertTrue(Dialogs.answer("Eroare", "OK").startsWith("Nu a fost gasit fisierul de configurare"));
        Dialogs.answer("Autentificare", "Configurare..");
        // Read before the configuration dialog saves, so these are the values the applet wrote on
        // its own.
        assertEquals("-", settings().getProperty("token"));
        assertEquals("x", settings().getProperty("p12"));
        assertEquals(home.getPath(), settings().getProperty("KeepSignedData"));
        assertEquals("yes", settings().getProperty("Report"));

        JDialog config = Dialogs.await("Configurare parametri");
        // Each press toggles the control. Pressing the report option unticks it, and the Report=no
        // checked at the end confirms that.
        Dialogs.press(config, "Folosind fisier de semnare");
        Dialogs.press(config, "Afisare raport de stare detaliat pe parcursul derularii operatiunii de semnare");
        Dialogs.onEventThread(() -> {
            // Fields are found by position: index 1 is used as the PKCS#12 path and index 2 as the
            // backup folder. The folder is emptied to draw the missing-folder error.
            Dialogs.all(config, JTextField.class).get(1).setText(user.p12.getPath());
            Dialogs.all(config, JTextField.class).get(2).setText("");
        });
        Dialogs.press(config, "Salvare");
        // This title starts with a space and ends with a line break, and Dialogs.await compares
        // titles exactly.
        assertEquals("Nu ati specificat directorul de backup..", Dialogs.answer(" Eroare!!\n", "OK"));
        Dialogs.onEventThread(() -> Dialogs.all(config, JTextField.class).get(2).setText(user.backup.getPath()));
        Dialogs.press(config, "Salvare");

        Pages.login("parola");
        assertNotNull(submitted.get(60, SECONDS).get("pkcs7"));
        Properties saved = settings();
        assertEquals("x", saved.getProperty("token"));
        assertEquals(user.p12.getPath(), saved.getProperty("p12"));
        assertEquals(user.backup.getPath(), saved.getProperty("KeepSignedData"));
        assertEquals("no", saved.getProperty("Report"));
    }

    @Test
    void settingsWithoutATokenLineOpenTheDialogsThatMendThem() throws Exception {
        Pages user = new Pages(home).settings("no", "no");
        File ini = new File(home, "signapp.ini");
        // Only the token line is removed, so p12 and the backup folder stay set. The test expects
        // a token PIN error after the login, and expects that saving in file mode writes token=x
        // back.
        Files.writeString(ini.toPath(), Files.readString(ini.toPath()).replace("token=x\n", ""));
        Future<Map<String, String>> submitted = Pages.open(user.page(FORM, "pkcs7"));
        Pages.login("parola");
        assertTrue(Dialogs.answer("Eroare", "OK").contains("PIN incorect pt tokenul"));
        Dialogs.answer("Autentificare", "Configurare..");
        JDialog config = Dialogs.await("Configurare parametri");
        Dialogs.press(config, "Folosind fisier de semnare");
        Dialogs.press(config, "Salvare");
        Pages.login("parola");
        assertNotNull(submitted.get(60, SECONDS).get("pkcs7"));
        assertEquals("x", settings().getProperty("token"));
    }

    @Test
    void thePasswordDialogRefusesEmptyAndWrongPasswordsAndCancels() throws Exception {
        Pages user = new Pages(home).settings("no", "no");
        Future<Map<String, String>> submitted = Pages.open(user.page(FORM, "pkcs7"));
        // Continuare with the field left empty gives an error and then the login again, which the
        // next login answers.
        Dialogs.answer("Autentificare", "Continuare");
        assertEquals("Nu ati introdus parola !!", Dialogs.answer(" Eroare!!\n", "OK"));
        Pages.login("gresita");
        assertTrue(Dialogs.answer("Eroare", "OK").contains("Parola pt fisierul P12 nu este corecta!"));
        // The first Anulare is withdrawn with Nu, and the login returns. The second is confirmed
        // with Da, and nothing is submitted.
        Dialogs.answer("Autentificare", "Anulare");
        Dialogs.answer("Atenţie", "Nu");
        Dialogs.answer("Autentificare", "Anulare");
        Dialogs.answer("Atenţie", "Da");
        assertNull(submitted.get(60, SECONDS));
    }

    @Test
    void aFileWithoutCertificatesGoesBackToTheLogin() throws Exception {
        Pages user = new Pages(home);
        // Rewrites the file with no entries, under the same password.
        Certs.p12(user.p12, "parola");
        Future<Map<String, String>> submitted = Pages.open(user.settings("no", "no").page(FORM, "pkcs7"));
        Pages.login("parola");
        Dialogs.answer("Autentificare", "Anulare");
        Dialogs.answer("Atenţie", "Da");
        assertNull(submitted.get(60, SECONDS));
    }

    @Test
    void severalCertificatesAreChosenFrom() throws Exception {
        Pages user = new Pages(home).settings("no", "no");
        X509Certificate second = user.secondCertificate();
        Future<Map<String, String>> submitted = Pages.open(user.page(FORM, "pkcs7"));
        Pages.login("parola");
        // Anulare in the selection goes back to the login. Alege with no row selected shows an
        // error and leaves the selection open.
        Dialogs.answer("Selectare certificat digital", "Anulare");
        Pages.login("parola");
        Dialogs.answer("Selectare certificat digital", "Alege");
        assertEquals("Vă rugăm selectaţi un certificat", Dialogs.answer("Eroare", "OK"));

        JDialog select = Dialogs.await("Selectare certificat digital");
        JTable table = Dialogs.all(select, JTable.class).get(0);
        assertEquals(2, table.getRowCount());
        // The row order is not assumed: the name in row 1 decides which certificate the signature
        // must verify with.
        String chosen = (String) table.getValueAt(1, 0);
        Dialogs.onEventThread(() -> table.setRowSelectionInterval(1, 1));
        Dialogs.press(select, "Alege");

        X509Certificate expected = chosen.equals("Maria Ionescu") ? second : user.cert;
        SignAppletTest.verified(submitted.get(60, SECONDS).get("pkcs7"), null, expected);
    }

    @Test
    void theDetailedReportWaitsForContinua() throws Exception {
        // A report made directly: Continua leaves the response at 0 until the final text has been
        // added.
        DetailedReport early = new DetailedReport();
        early.addText(" Semnarea mesajului...\n", false);
        Dialogs.press(early, "Continua");
        assertEquals(0, early.getResponse(), "Continua waits for the final text");
        early.dispose();

        Pages user = new Pages(home).settings("yes", "no");
        Future<Map<String, String>> submitted = Pages.open(user.page(FORM, "pkcs7"));
        Pages.login("parola");
        JDialog report = Dialogs.await("Semnare date");
        JTextArea text = Dialogs.all(report, JTextArea.class).get(0);
        while (!text.getText().contains("Semnarea datelor s-a incheiat cu succes..apasa \"Continua\""))
            Thread.sleep(50);
        // The extra second would let a submission that did not wait for Continua arrive before
        // isDone is checked.
        Thread.sleep(1000);
        assertFalse(submitted.isDone(), "nothing is submitted before Continua");
        // Sends the event the title-bar close button would send, on the event thread.
        Dialogs.onEventThread(() -> report.dispatchEvent(new WindowEvent(report, WindowEvent.WINDOW_CLOSING)));
        assertTrue(report.isVisible(), "the close button leaves the report waiting for Continua");
        Dialogs.press(report, "Continua");
        assertNotNull(submitted.get(60, SECONDS).get("pkcs7"));
    }
}
