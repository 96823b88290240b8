/*
 * Runs the verification programs SignatureVerifier and TestVerificare, which read their input from
 * fixed file paths and report through standard output or a message dialog. Each test writes the
 * input files, creating parent folders first, and checks the report. It then writes a damaged
 * version and expects the program to report the signature invalid.
 */
package uti.signer.PKCS7Verifier;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.util.Base64;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;

import com.rsa.certj.cert.Certificate;

import uti.Certs;
import uti.Dialogs;
import uti.Printed;
import uti.signer.SignatureCreator.PKCS12Signature;

/** The verification programs, on the files at their fixed paths (relative on this system). */
class VerifierProgramsTest {
    static final File UNDETACHED = new File("C:/Documents and Settings/jdoe/Desktop/verificareSign/unDetached/undetached.p7b");
    static final File MESSAGE = new File("E:/work/temp/appletSemnare/debug jsmith/pkcs7 message.txt");
    static final File SIGNATURE = new File("E:/work/temp/appletSemnare/debug jsmith/signature.txt");

    /**
     * Runs the program and returns what it printed.
     */
    static String signatureVerifier() throws Exception {
        return Printed.by(() -> SignatureVerifier.main(new String[0]));
    }

    @Test
    void signatureVerifierPrintsTheSignersAndTheContent() throws Exception {
        KeyPair keys = Certs.rsa();
        File p12 = Certs.p12(Files.createTempFile("user", ".p12").toFile(), "parola", keys.getPrivate(),
                Certs.cert("CN=Ion Popescu,O=UTI,C=RO", keys));
        // The signature comes from PKCS12Signature over a new PKCS#12 file, using the first of its
        // valid certificates.
        PKCS12Signature signer = new PKCS12Signature(p12.getPath(), "parola", 1);
        byte[] kept = signer.signDataByte("<utisign>recipisa</utisign>", (Certificate) signer.getValidCertificates().get(0));
        UNDETACHED.getParentFile().mkdirs();
        Files.write(UNDETACHED.toPath(), kept);

        String printed = signatureVerifier();
        assertTrue(printed.contains("Recipisa este valida. Semnatari:"));
        assertTrue(printed.contains("   Common name:  Ion Popescu"));
        assertTrue(printed.contains("   Organization: UTI"));
        assertTrue(printed.contains("   Country:  RO"));
        assertTrue(printed.contains("Continut recipisa: \n<utisign>recipisa</utisign>"));
        assertTrue(printed.trim().endsWith("verificat"));

        // A byte in the middle is flipped and the last 20 bytes are cut off. The program must
        // still print the invalid-signature message.
        kept[kept.length / 2] ^= 0x55;
        Files.write(UNDETACHED.toPath(), java.util.Arrays.copyOf(kept, kept.length - 20));
        assertTrue(signatureVerifier().contains("Semnatura invalida!"));
    }

    @Test
    void signatureVerifierRefusesChangedContent() throws Exception {
        byte[] signed = PKCS7VerifierTest.sign(true, true);
        UNDETACHED.getParentFile().mkdirs();
        Files.write(UNDETACHED.toPath(), signed);
        assertTrue(signatureVerifier().trim().endsWith("verificat"));

        // ISO-8859-1 maps each byte to one char and back, so the replacement changes the content
        // text while all other bytes round-trip unchanged.
        Files.write(UNDETACHED.toPath(), new String(signed, ISO_8859_1).replace("continut", "Continut").getBytes(ISO_8859_1));
        assertTrue(signatureVerifier().contains("Semnatura invalida!"));
    }

    static String testVerificare() throws Exception {
        // The program runs on another thread because it blocks on a message dialog. The dialog
        // text is read and OK pressed, and then the program must end within 60 seconds.
        CompletableFuture<Void> program = CompletableFuture.runAsync(() -> TestVerificare.main(new String[0]));
        String shown = Dialogs.answer("Message", "OK");
        program.get(60, SECONDS);
        return shown;
    }

    @Test
    void testVerificareChecksADetachedSignature() throws Exception {
        MESSAGE.getParentFile().mkdirs();
        // Both files hold base64: the message file holds the content and the signature file a
        // detached SignedData over it.
        Files.writeString(MESSAGE.toPath(), Base64.getEncoder().encodeToString(PKCS7VerifierTest.CONTENT));
        Files.writeString(SIGNATURE.toPath(), Base64.getEncoder().encodeToString(PKCS7VerifierTest.sign(false, true)));
        assertEquals("Semnatura verificata", testVerificare());

        // The signature stays the same while the message changes, so the program must report it
        // invalid.
        Files.writeString(MESSAGE.toPath(), Base64.getEncoder().encodeToString("<utisign>alt</utisign>".getBytes()));
        assertEquals("Semnatura INVALIDA", testVerificare());
    }
}
