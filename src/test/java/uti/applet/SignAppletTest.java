/*
 * Drives the signing applet end to end through Pages. Pages builds an HTML page with signing
 * parameters, opens it on a background future and answers the login. The test then checks what the
 * page received. Each returned PKCS#7 is verified against the user's certificate with verified,
 * and the signed XML is parsed with XMLRequest to check field values, form names and the backup
 * copies kept under home. Failing cases answer the expected dialog through Dialogs and expect the
 * future to complete with null. Order matters: open comes before login, and dialogs are answered
 * in the order the applet raises them.
 */
package uti.applet;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.Future;

import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import uti.Certs;
import uti.Dialogs;
import uti.util.xmlParser.XMLRequest;

class SignAppletTest {
    /**
     * FORM is left unclosed so each test can append its own fields and the closing tag. It holds a
     * text field, a select with B preselected and a checked checkbox, which the enveloping test
     * expects to come out as Ion, B and 1.
     */
    static final String FORM = "<form name='f'><input type='text' name='nume' value='Ion'>"
            + "<select name='oras'><option value='B' selected>Bucuresti</option><option value='CJ'>Cluj</option></select>"
            + "<input type='checkbox' name='urgent' checked><input type='button' value='Semneaza'>";

    /**
     * JUnit gives each test a new folder as the applet's home, so the backup folder checked by
     * backups holds only that test's output.
     */
    @TempDir
    File home;

    /** The content of a PKCS#7 signature (the given content when detached), checked against the certificate. */
    static byte[] verified(String base64, byte[] detached, X509Certificate cert) throws Exception {
        byte[] der = Base64.getDecoder().decode(base64);
        // With detached null, the DER must carry its own content. Otherwise the given bytes are
        // supplied as the signed content, so one helper checks both enveloping and detached
        // signatures.
        CMSSignedData signed = detached == null ? new CMSSignedData(der)
                : new CMSSignedData(new CMSProcessableByteArray(detached), der);
        // Only the first signer is checked. A bad signature fails the assertion instead of
        // returning false.
        SignerInformation signer = signed.getSignerInfos().getSigners().iterator().next();
        assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert)), "signature checks");
        // Returns the encapsulated content, or the detached bytes that were passed in.
        return (byte[]) signed.getSignedContent().getContent();
    }

    /**
     * Opens the page first so the applet is waiting for the password, then logs in and waits up to
     * 60 seconds for the submitted fields. A timeout throws instead of returning null.
     */
    static Map<String, String> signed(File page, String password) throws Exception {
        Future<Map<String, String>> submitted = Pages.open(page);
        Pages.login(password);
        return submitted.get(60, SECONDS);
    }

    /**
     * Asserts exactly one subfolder under home/backup, which holds for a single signing per test,
     * and returns the files in it.
     */
    File[] backups() {
        File[] dirs = new File(home, "backup").listFiles();
        assertEquals(1, dirs.length);
        return dirs[0].listFiles();
    }

    @Test
    void signsTheFormEnveloping() throws Exception {
        Pages user = new Pages(home).settings("no", "no");
        // The &amp; in the HTML must reach the signed XML as a plain ampersand, checked below as
        // 100 & 50.
        String form = FORM + "<input type='text' name='suma' value='100 &amp; 50'></form>";
        // The pkcs7 field receives the signature. signatureType 1 gives an enveloping signature
        // whose content is the form XML.
        Map<String, String> fields = signed(user.page(form, "pkcs7", "signatureType", "1"), "parola");

        assertEquals("1", fields.get("signatureType"));
        byte[] xml = verified(fields.get("pkcs7"), null, user.cert);
        XMLRequest request = new XMLRequest(xml);
        assertEquals("Ion", request.getParameter("nume"));
        assertEquals("100 & 50", request.getParameter("suma"));
        assertEquals("B", request.getParameter("oras"));
        // A checked checkbox is recorded as 1.
        assertEquals("1", request.getParameter("urgent"));
        assertEquals("test", request.getApplicationName());
        assertEquals("document.f", request.getFormName());
        // In this mode a single file is kept: a .p7b holding exactly the decoded signature bytes.
        File[] kept = backups();
        assertEquals(1, kept.length);
        assertTrue(kept[0].getName().endsWith("_content.p7b"));
        assertArrayEquals(Base64.getDecoder().decode(fields.get("pkcs7")), Files.readAllBytes(kept[0].toPath()));
    }

    @Test
    void signsTheFormDetached() throws Exception {
        Pages user = new Pages(home).settings("no", "no");
        // Two field names are given: pkcs7 receives the XML content base64-encoded, and pkcs7_sgn
        // receives the detached signature over it.
        Map<String, String> fields = signed(user.page(FORM + "</form>", "pkcs7 pkcs7_sgn", "signatureType", "2"),
                "parola");

        assertEquals("2", fields.get("signatureType"));
        byte[] xml = Base64.getDecoder().decode(fields.get("pkcs7"));
        // The decoded pkcs7 bytes are passed as detached content, so this passes only if pkcs7_sgn
        // signs exactly that XML.
        verified(fields.get("pkcs7_sgn"), xml, user.cert);
        assertEquals("Ion", new XMLRequest(xml).getParameter("nume"));
        assertTrue(new String(xml).contains("<signature_type>2</signature_type>"));
        // The XML copy sits in the backup subfolder under the folder's own name plus _content.xml.
        // Each call to backups asserts again that there is one folder.
        File xmlCopy = new File(backups()[0].getParentFile(), backups()[0].getParentFile().getName() + "_content.xml");
        assertArrayEquals(xml, Files.readAllBytes(xmlCopy.toPath()));
    }

    @Test
    void signsTheFileAHiddenFieldNames() throws Exception {
        Pages user = new Pages(home).settings("no", "no");
        // The file name holds an ampersand and a space. This checks that the escaped path in the
        // hidden field is unescaped before the file is read, and that the bare name lands in the
        // XML.
        File invoice = new File(home, "factura R&D.txt");
        Files.writeString(invoice.toPath(), "Factura 12: 100 lei");
        String form = FORM + "<input type='hidden' name='UTI_FILE_PATH' value='" + invoice.getPath().replace("&", "&amp;") + "'></form>";
        // file0 receives an enveloping signature over the file's bytes, and pkcs7 receives the
        // signed form XML that lists the file.
        Map<String, String> fields = signed(user.page(form, "pkcs7 file0", "signatureType", "1"), "parola");

        assertArrayEquals(Files.readAllBytes(invoice.toPath()), verified(fields.get("file0"), null, user.cert));
        XMLRequest request = new XMLRequest(verified(fields.get("pkcs7"), null, user.cert));
        assertEquals("factura R&D.txt", request.getFileNameByPosition(0));
        // The form XML stores the base64 SHA-1 digest of the file under parameter 0, tying the XML
        // to the file signature.
        assertEquals(Base64.getEncoder().encodeToString(
                MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(invoice.toPath()))), request.getParameter("0"));
    }

    @Test
    void aMissingFileStopsTheSigning() throws Exception {
        Pages user = new Pages(home).settings("no", "no");
        // This file is never written, so the applet finds it missing before any login.
        String form = FORM + "<input type='hidden' name='UTI_FILE_PATH' value='" + new File(home, "lipsa.txt") + "'></form>";
        Future<Map<String, String>> submitted = Pages.open(user.page(form, "pkcs7 file0", "signatureType", "1"));
        // The warning names the missing file by its bare name, and answering OK ends the signing
        // without a result.
        assertEquals("Fisierul lipsa.txt nu exista.\n Va rugam corectati", Dialogs.answer("Atenţie", "OK"));
        assertNull(submitted.get(60, SECONDS));
    }

    @Test
    void signsTheContentOfADiv() throws Exception {
        Pages user = new Pages(home).settings("no", "no");
        // signEntirePage names the element whose content is signed in place of a form.
        Map<String, String> fields = signed(user.page("<div id='continut'><b>Contract</b> nr. 5</div>", "pkcs7",
                "signEntirePage", "continut"), "parola");
        // Only the div's inner markup is signed, with its tags, and not the div element itself.
        assertEquals("<b>Contract</b> nr. 5", new String(verified(fields.get("pkcs7"), null, user.cert)));
    }

    @Test
    void anEmptyDivStopsTheSigning() throws Exception {
        Pages user = new Pages(home).settings("no", "no");
        Future<Map<String, String>> submitted = Pages.open(user.page("<div id='continut'></div>", "pkcs7",
                "signEntirePage", "continut"));
        assertTrue(Dialogs.answer("Eroare", "OK").startsWith("Mesajul pe care incercati sa-l semnati este nul!"));
        assertNull(submitted.get(60, SECONDS));
    }

    @Test
    void signsEachOfSeveralDivs() throws Exception {
        Pages user = new Pages(home).settings("no", "no");
        // With multipleData yes, the id d acts as a prefix: divs d0 and d1 are each signed
        // separately into d[0].pkcs7 and d[1].pkcs7.
        Map<String, String> fields = signed(user.page("<div id='d0'>Primul</div><div id='d1'>Al doilea</div>",
                "d[0].pkcs7 d[1].pkcs7", "signEntirePage", "d", "multipleData", "yes"), "parola");
        assertEquals("Primul", new String(verified(fields.get("d[0].pkcs7"), null, user.cert)));
        assertEquals("Al doilea", new String(verified(fields.get("d[1].pkcs7"), null, user.cert)));
    }

    /**
     * Wraps the DER in PEM armour the way the page passes a certificate in a hidden field. The
     * MIME encoder breaks the base64 into lines.
     */
    static String pem(X509Certificate cert) throws Exception {
        return "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(cert.getEncoded())
                + "\n-----END CERTIFICATE-----";
    }

    @Test
    void signsWithTheCertificateThePageGives() throws Exception {
        Pages user = new Pages(home).settings("no", "no");
        X509Certificate second = user.secondCertificate();
        String form = FORM + "</form><form name='cert'><input type='hidden' name='certificate' value='" + pem(second)
                + "'></form>";
        // useSpecifiedCert names the form whose certificate field chooses the signing certificate.
        Map<String, String> fields = signed(user.page(form, "pkcs7", "useSpecifiedCert", "cert"), "parola");
        // Verifying against second passes only if the applet signed with the key of the
        // certificate the page named.
        verified(fields.get("pkcs7"), null, second);
    }

    @Test
    void refusesACertificateTheStoreDoesNotHold() throws Exception {
        Pages user = new Pages(home).settings("no", "no");
        // A certificate with a new key of its own, which the user's store does not hold.
        X509Certificate stranger = Certs.cert("CN=Strain", Certs.rsa());
        String form = FORM + "</form><form name='cert'><input type='hidden' name='certificate' value='"
                + pem(stranger) + "'></form>";
        Future<Map<String, String>> submitted = Pages.open(user.page(form, "pkcs7", "useSpecifiedCert", "cert"));
        Pages.login("parola");
        assertTrue(Dialogs.answer("Eroare", "OK").contains("Certificatul dvs de semnare nu se afla in aceasta locatie"));
        // After the error the login comes back. Cancelling it and then confirming the warning with
        // Da abandons the signing.
        Dialogs.answer("Autentificare", "Anulare");
        Dialogs.answer("Atenţie", "Da");
        assertNull(submitted.get(60, SECONDS));
    }

    @Test
    void anExpiredCertificateStopsTheSigning() throws Exception {
        Pages user = new Pages(home);
        KeyPair keys = Certs.rsa();
        // The keystore at user.p12 is replaced by one holding only this certificate before
        // settings is applied. These validity arguments give a certificate that the applet rejects
        // as expired or not yet valid.
        Certs.p12(user.p12, "parola", keys.getPrivate(), Certs.cert("CN=Expirat", keys, 0x80, -30, -1));
        user.settings("no", "no");
        Future<Map<String, String>> submitted = Pages.open(user.page(FORM + "</form>", "pkcs7"));
        Pages.login("parola");
        // The expected text is the message exactly as the applet shows it.
        assertEquals("Fisiserul cu care incercati sa semnati a expirat sau nu este inca valid",
                Dialogs.answer("Eroare", "OK"));
        assertNull(submitted.get(60, SECONDS));
    }
}
