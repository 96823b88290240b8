/*
 * Checks Convert, Utility and CharConverter against the JDK. Base64 results are compared with
 * java.util.Base64, file contents with the bytes written, and Utility.hash with a SHA-1 computed
 * by MessageDigest and Base64-encoded. Each test uses its own temporary directory.
 */
package uti.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import uti.Certs;

class ConvertTest {
    @TempDir
    File dir;

    @Test
    void base64BothWaysAcrossChunks() {
        // Sizes cover empty input and both padding cases (1 byte encodes with "==", 2 bytes with
        // "="), plus lengths on and beside 16384, the chunk boundary the test name points to.
        // Seeding Random with the size makes every run repeatable.
        for (int size : new int[] { 0, 1, 2, 10000, 16384, 16385, 40000 }) {
            byte[] data = new byte[size];
            new Random(size).nextBytes(data);
            String base64 = Convert.byteArrayToBase64(data);
            assertEquals(Base64.getEncoder().encodeToString(data), base64, "size " + size);
            assertArrayEquals(data, Convert.base64ToByteArray(base64), "size " + size);
            // The MIME encoder breaks lines every 76 characters, so decoding must skip line
            // breaks.
            assertArrayEquals(data, Convert.base64ToByteArray(Base64.getMimeEncoder().encodeToString(data)));
        }
        // Characters outside the Base64 alphabet must give null rather than an exception.
        assertNull(Convert.base64ToByteArray("@@@@"));
    }

    @Test
    void certificateFromDerAndPem() throws Exception {
        java.security.cert.X509Certificate cert = Certs.cert("CN=Test", Certs.rsa());
        // The PEM text wraps the same DER between header lines, and both inputs must give the same
        // Cert-J certificate.
        String pem = "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(cert.getEncoded())
                + "\n-----END CERTIFICATE-----\n";
        assertEquals(Certs.certj(cert), Utility.getCertificateFromByte(cert.getEncoded()));
        assertEquals(Certs.certj(cert), Utility.getCertificateFromByte(pem.getBytes()));
    }

    @Test
    void hashAndFiles() throws Exception {
        File file = new File(dir, "date.bin");
        byte[] data = new byte[9000];
        new Random(1).nextBytes(data);
        Utility.writeInFile(data, file.getPath());
        assertArrayEquals(data, Convert.readFromFile(file));
        assertArrayEquals(data, Utility.getFileContent(file));
        // The hash is expected as Base64 of the SHA-1 digest, not hex.
        assertEquals(Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(data)),
                Utility.hash(file.getPath()));
        // Pads with leading zeros to the given width: 42 at width 5 becomes 00042.
        assertEquals("00042", Convert.intToString(42, 5));

        File page = new File(dir, "pagina.html");
        Files.writeString(page.toPath(), "<html>\n<body>Continut</body>\n</html>\n");
        // Takes a URL, here a file: URI, and joins the lines with nothing between them, dropping
        // the newlines.
        assertEquals("<html><body>Continut</body></html>", Utility.getHTMLPageContent(page.toURI().toString()));
    }

    @Test
    void isoCharsets() {
        // Two ISO-8859-1 characters must become the two escaped letters, and RO_TO_INT must
        // reverse the mapping; a null string gives the empty string.
        String latin1 = new String(new byte[] { (byte) 0xBA, (byte) 0xFE }, java.nio.charset.StandardCharsets.ISO_8859_1);
        assertEquals("\u015F\u0163", CharConverter.convertISO(latin1));
        assertEquals(latin1, CharConverter.convertISO("\u015F\u0163", CharConverter.RO_TO_INT));
        assertEquals("", CharConverter.convertISO((String) null));
    }
}
